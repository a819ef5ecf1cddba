/*
 * A base fragment that caches itself and its host activity in protected fields during onCreate,
 * for subclasses to use.
 */
package com.lordedex.hwas.frag;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lordedex.hwas.activity.BaseActivity;

public abstract class FragmentBase  extends Fragment{
	protected FragmentBase fragment = null;
	protected BaseActivity activity = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.fragment=this;
        // Needs a BaseActivity host, otherwise a ClassCastException is thrown. Until onCreate
        // runs, both fields stay null.
        this.activity=(BaseActivity)getActivity();
    }
}
