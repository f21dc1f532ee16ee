/*
 * Click handler that clears the server search: it empties the search box, restores both filtered
 * lists from the full server and VIP lists, refreshes whichever adapters exist and hides the
 * keyboard.
 */
package app.vpn.main.ui;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.obroria.vpn.R;
import com.obroria.vpn.view.main.MainActivity;

public final class SearchClearListener implements View.OnClickListener {
    public final MainActivity activity;

    @Override
    public final void onClick(View view) {
        EditText editText = (EditText) this.activity.getCachedView(R.id.serverListSearch);
        editText.getText().clear();
        // The filtered lists are refilled in place, keeping the same list objects, and the
        // adapters are notified only after both lists are restored.
        this.activity.filteredServers.clear();
        this.activity.filteredServers.addAll(this.activity.allServers);
        this.activity.filteredVipServers.clear();
        this.activity.filteredVipServers.addAll(this.activity.allVipServers);
        RecyclerView.Adapter serverAdapter = this.activity.serverAdapter;
        if (serverAdapter != null) {
            serverAdapter.notifyDataSetChanged();
        }
        RecyclerView.Adapter vipServerAdapter = this.activity.vipServerAdapter;
        if (vipServerAdapter != null) {
            vipServerAdapter.notifyDataSetChanged();
        }
        MainActivity.hideKeyBoard(this.activity);
    }

    public SearchClearListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
