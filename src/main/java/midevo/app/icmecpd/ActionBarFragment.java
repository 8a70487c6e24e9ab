/*
 * Supplies the shared global_action_bar layout as this fragment's view, inflated without
 * attaching, since the fragment manager adds it to the container; both click handlers do nothing.
 */
package midevo.app.icmecpd;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ActionBarFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.global_action_bar, container, false);
    }
    
    public void leftBarButtonClick(View view) {
    }
    
    public void rightBarButtonClick(View view) {
    }
}
