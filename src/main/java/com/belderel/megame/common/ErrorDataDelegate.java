/*
 * Callback whose single method hands a Cursor to the implementer when the macro extraction is
 * reported done.
 */
package com.belderel.megame.common;

import android.database.Cursor;

public interface ErrorDataDelegate {
	
	void onMacrosExtractedDone( Cursor macroCursor);		
	
}
