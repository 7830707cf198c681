/*
 * An activity that inherits everything from BaseActivity and adds no members.
 */
package com.renlario.im.app.ui;

public class MapActivity extends BaseActivity {
}
