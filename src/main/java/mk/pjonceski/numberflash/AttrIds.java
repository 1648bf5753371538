package mk.pjonceski.numberflash;

/**
 * The attribute arrays of the app's declare-styleables (res/values/attrs.xml), read by the custom
 * views in the order declared there.
 */
public final class AttrIds {

    public static final class Styleables {

        public static final int[] MyButton = R.styleable.MyButton;
        public static final int[] TimeRepresentationView = R.styleable.TimeRepresentationView;
    }
}
