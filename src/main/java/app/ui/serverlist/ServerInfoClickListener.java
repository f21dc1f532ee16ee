/*
 * Row click handler for the regular server list. On click it passes its stored position, and the
 * server now at that index in the adapter's list, to the host's onServerClicked.
 */
package app.ui.serverlist;

import android.view.View;

public final class ServerInfoClickListener implements View.OnClickListener {
   public final ServerInfoAdapter adapter;
   public final int position;

   @Override
   public final void onClick(View view) {
      this.adapter.host.onServerClicked(this.position, this.adapter.serverLists.get(this.position));
   }

   public ServerInfoClickListener(ServerInfoAdapter adapter, int position) {
      this.adapter = adapter;
      this.position = position;
   }
}
