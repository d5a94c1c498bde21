/*
 * Serializable response base with a public int statusCode field and an abstract getResponseCode.
 */
package unnamed;

import java.io.Serializable;

abstract public class BaseResponse2 implements Serializable {
    public int statusCode;

    public abstract int getResponseCode();
}
