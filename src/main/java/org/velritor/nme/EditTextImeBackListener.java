/*
 * Single-method callback that receives a key code and its KeyEvent.
 */
package org.velritor.nme;

import android.view.KeyEvent;

public interface EditTextImeBackListener {
	abstract public void onImeBack(int keyCode, KeyEvent event);
}
