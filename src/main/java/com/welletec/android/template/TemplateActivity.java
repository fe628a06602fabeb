/*
 * Declares an activity that takes all its behaviour from MainActivity and adds nothing.
 */
package com.welletec.android.template;

import com.welletec.android.library.MainActivity;

public class TemplateActivity extends MainActivity {
}
