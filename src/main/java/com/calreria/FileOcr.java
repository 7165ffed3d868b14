/*
 * Activity whose onCreate only calls the superclass, setting no content view.
 */
package com.calreria;

import android.app.Activity;
import android.os.Bundle;

public class FileOcr extends Activity {
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
