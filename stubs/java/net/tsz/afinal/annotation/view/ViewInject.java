// Stand-in for afinal's view injection annotation (afinal is not served by any registry):
// a field marked with it gets the view of that id when the screen sets its content view
// (FinalActivity.initInjectedView, which app.ui.BaseActivity calls).
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
    int id();
    String click() default "";
    String longClick() default "";
    String itemClick() default "";
    String itemLongClick() default "";
}
