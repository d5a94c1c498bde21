/*
 * Builds a framework Animation from an animation XML resource. loadAnimation opens the resource's
 * parser and passes it through createAnimation to parseAnimation. parseAnimation walks the tag
 * stream, builds one animation per known tag and recurses into each set so that set's children are
 * added to its AnimationSet. The parser is closed on success and on failure, and XML or I/O errors
 * become Resources.NotFoundException naming the resource ID in hex.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AnimationLoader {

    public static Animation loadAnimation(Context context, int resId) throws Resources.NotFoundException {
        try {
            XmlResourceParser parser = context.getResources().getAnimation(resId);
            Animation createAnimation;
            try {
                createAnimation = createAnimation(context, parser);
            } catch (Throwable th) {
                if (parser != null) {
                    try {
                        parser.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                }
                throw th;
            }
            if (parser != null) {
                parser.close();
            }
            return createAnimation;
        } catch (XmlPullParserException | IOException e) {
            // The original error stays as the cause; the RuntimeException for an unknown tag is
            // not caught here and passes through unchanged.
            Resources.NotFoundException rnf = new Resources.NotFoundException("Can't load animation resource ID #0x" + Integer.toHexString(resId));
            rnf.initCause(e);
            throw rnf;
        }
    }

    private static Animation createAnimation(Context context, XmlPullParser parser) throws XmlPullParserException, IOException {
        // The AttributeSet reads from the same parser, so each constructor sees the attributes of
        // the tag the parser is currently on.
        return parseAnimation(context, parser, null, Xml.asAttributeSet(parser));
    }

    private static Animation parseAnimation(Context context, XmlPullParser parser, AnimationSet parent, AttributeSet attrs) throws XmlPullParserException, IOException {
        Animation animation = null;
        int depth = parser.getDepth();
        while (true) {
            int type = parser.next();
            // Event 3 is END_TAG, 1 is END_DOCUMENT and 2 is START_TAG. For
            // <set><alpha/><scale/></set>, the nested call starts on the set tag at depth 1, skips
            // the children's end tags at depth 2 and returns at the set's end tag; the top call
            // then returns the set at END_DOCUMENT.
            if ((type == 3 && parser.getDepth() <= depth) || type == 1) {
                return animation;
            }
            if (type == 2) {
                Animation anim;
                int animationType = -1;
                switch (parser.getName()) {
                    case "set":
                        animationType = 0;
                        break;
                    case "alpha":
                        animationType = 1;
                        break;
                    case "scale":
                        animationType = 2;
                        break;
                    case "rotate":
                        animationType = 3;
                        break;
                    case "translate":
                        animationType = 4;
                        break;
                    default:
                        break;
                }
                switch (animationType) {
                    case 0:
                        AnimationSet temp = new AnimationSet(context, attrs);
                        anim = temp;
                        // The nested call consumes input through the set's end tag and adds each
                        // child to temp; its return value is not needed.
                        parseAnimation(context, parser, temp, attrs);
                        break;
                    case 1:
                        anim = new AlphaAnimation(context, attrs);
                        break;
                    case 2:
                        anim = new ScaleAnimation(context, attrs);
                        break;
                    case 3:
                        anim = new RotateAnimation(context, attrs);
                        break;
                    case 4:
                        anim = new TranslateAnimation(context, attrs);
                        break;
                    default:
                        throw new RuntimeException("Unknown animation name: " + parser.getName());
                }
                animation = anim;
                if (parent != null) {
                    parent.addAnimation(animation);
                }
            }
        }
    }
}
