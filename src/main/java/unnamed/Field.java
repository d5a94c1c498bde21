/*
 * Parameter annotation kept at runtime with a required name and an optional encoded flag.
 */
package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface Field {
  /**
   * No default, so every use must supply it.
   */
  String value();
  boolean encoded() default false;
}
