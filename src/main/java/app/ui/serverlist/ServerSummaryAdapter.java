/*
 * RecyclerView adapter for VIP servers. It binds the flag, a prefixed country name, ping and speed
 * text into the shared row layout, and shows the check mark when the VIP server's id equals the
 * saved "server_name" preference. Clicks go through ServerSummaryClickListener to the hosting
 * ServerUpdater, which is the context passed to the constructor.
 */
package app.ui.serverlist;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dao.ServerUpdater;
import app.model.VipServerModel;

import com.obroria.vpn.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

/**
 * Uses the same row layout as ServerInfoAdapter, but for VIP servers. Clicks are reported through
 * onVipServerClicked.
 */
public final class ServerSummaryAdapter extends RecyclerView.Adapter<ServerSummaryAdapter.ServerSummaryViewHolder> {
   public final ServerUpdater host;
   public final ArrayList<VipServerModel> serverLists;
   public final Context context;

   public ServerSummaryAdapter(ArrayList<VipServerModel> serverLists, Context context) {
      super();
      this.serverLists = serverLists;
      this.context = context;
      // The constructor fails with ClassCastException if the context does not implement
      // ServerUpdater.
      this.host = (ServerUpdater)context;
   }

   @Override
   public ServerSummaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(this.context).inflate(R.layout.server_list_view, parent, false);
      return new ServerSummaryViewHolder(view);
   }

   @Override
   public void onBindViewHolder(ServerSummaryViewHolder holder, int position) {
      // The holder's adapter position drives both the lookup and the click listener, and rows at
      // or past the list's size are left unbound.
      int safePosition = holder.getAdapterPosition();
      if (this.serverLists.size() > safePosition) {
         VipServerModel server = this.serverLists.get(safePosition);
         // The flag URL is built from countryShort, with ic_flag shown while Glide loads it.
         RequestBuilder flagRequest = Glide.with(this.context).load("https://www.countryflags.io/" + server.countryShort + "/flat/64.png").placeholder(R.drawable.ic_flag);
         flagRequest.into(holder.icon);
         // A fixed symbol prefix before the country name sets VIP rows apart from regular ones.
         holder.name.setText("\ud83d\udc51 " + server.countryName);
         holder.ping.setText("Ping: " + server.ping);
         // Speed is shown exactly as stored, with none of the unit scaling that ServerInfoAdapter
         // applies.
         holder.speed.setText(server.speed);
         Context context = this.context;
         SharedPreferences preferences = context.getSharedPreferences("ObroriaVPNStorage", Context.MODE_PRIVATE);
         String value = preferences.getString("server_name", null);
         // Marks the currently selected server
         if (!Intrinsics.areEqual(value, server.id)) {
            // INVISIBLE hides the mark while keeping its space.
            holder.checkBox.setVisibility(View.INVISIBLE);
         } else {
            holder.checkBox.setVisibility(View.VISIBLE);
         }

         // The listener keeps the position from bind time and reads the list again only when the
         // row is clicked.
         holder.itemView.setOnClickListener(new ServerSummaryClickListener(this, safePosition));
      }

   }

   @Override
   public int getItemCount() {
      return this.serverLists.size();
   }

   /**
    * Caches the row's five views once per inflated row so onBindViewHolder only sets their
    * content.
    */
   public final class ServerSummaryViewHolder extends RecyclerView.ViewHolder {
      public final ImageView checkBox;
      public final TextView name;
      public final ImageView icon;
      public final TextView ping;
      public final TextView speed;

      public ServerSummaryViewHolder(View itemView) {
         super(itemView);
         View view = itemView.findViewById(R.id.serverItemIcon);
         this.icon = (ImageView)view;
         view = itemView.findViewById(R.id.serverItemName);
         this.name = (TextView)view;
         view = itemView.findViewById(R.id.serverItemPing);
         this.ping = (TextView)view;
         view = itemView.findViewById(R.id.serverItemSpeed);
         this.speed = (TextView)view;
         view = itemView.findViewById(R.id.serverItemCheckBox);
         this.checkBox = (ImageView)view;
      }
   }
}
