/*
 * Base fragment whose subclasses build their view in createView. If transitionName is set, it is
 * applied to the view from getTransitionView for shared-element transitions.
 */
package app.carcontrol.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class TransitionNameFragment extends Fragment {

	protected String transitionName = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = createView(inflater, container, savedInstanceState);

		// Runs after createView, so getTransitionView can return a view that was just created. A
		// null view leaves the name unset.
		if (transitionName != null) {
			applyTransitionName(transitionName);
		}

		return view;
	}

	protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	private void applyTransitionName(String transitionName) {
		if (getTransitionView() != null)
			getTransitionView().setTransitionName(transitionName);
	}

	public abstract View getTransitionView();
}
