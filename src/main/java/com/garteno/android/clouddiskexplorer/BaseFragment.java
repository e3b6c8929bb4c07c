/*
 * Keeps the context this fragment is attached to, from onAttach until onDetach, so subclasses can
 * show short toasts through showToast, which does nothing while detached.
 */
package com.garteno.android.clouddiskexplorer;

import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment
{
	protected Context context;
	
	public void showToast(String textToast)
	{
		if (context != null) Toast.makeText(context, textToast, Toast.LENGTH_SHORT).show();
	}
	
	    @Override
	    public void onAttach(Context context)
	    {
	        super.onAttach(context);
	        this.context = context;
	    }
	
	    @Override
	    public void onDetach()
	    {
	        super.onDetach();
	        // Cleared on detach so that later showToast calls skip the toast instead of holding on
	        // to the old context.
	        context = null;
	    }
}
