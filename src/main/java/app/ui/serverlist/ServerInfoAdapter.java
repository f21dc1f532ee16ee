/*
 * RecyclerView adapter that lists regular servers in the server_list_view row layout. Each bound
 * row shows the country flag, name and ping, and the speed scaled to a readable unit. A check mark
 * appears when the server's name equals the "server_name" value saved in shared preferences.
 * Clicking a row goes through ServerInfoClickListener to the hosting ServerUpdater, which is the
 * same object as the context passed in.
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
import app.model.ServerModel;

import com.obroria.vpn.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.text.DecimalFormat;
import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ServerInfoAdapter extends RecyclerView.Adapter<ServerInfoAdapter.ServerInfoViewHolder> {
   public final ServerUpdater host;
   public final ArrayList<ServerModel> serverLists;
   public final Context context;

   public ServerInfoAdapter(ArrayList<ServerModel> serverLists, Context context) {
      super();
      this.serverLists = serverLists;
      this.context = context;
      // The context must also implement ServerUpdater, or this cast throws ClassCastException at
      // construction.
      this.host = (ServerUpdater)context;
   }

   @Override
   public ServerInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(this.context).inflate(R.layout.server_list_view, parent, false);
      return new ServerInfoViewHolder(view);
   }

   @Override
   public void onBindViewHolder(ServerInfoViewHolder holder, int position) {
      // The holder's own adapter position is used for both lookup and the click listener; the size
      // check skips binding when the list no longer reaches that index.
      int safePosition = holder.getAdapterPosition();
      if (this.serverLists.size() > safePosition) {
         ServerModel server = this.serverLists.get(safePosition);
         // Glide loads the flag image from a URL built from the short country name and shows
         // ic_flag while it loads.
         RequestBuilder flagRequest = Glide.with(this.context).load("https://www.countryflags.io/" + server.countryNameShort + "/flat/64.png").placeholder(R.drawable.ic_flag);
         flagRequest.into(holder.icon);
         // Speed text that is not a whole number parses to null and becomes 0; the formatter
         // rejects that, so the row shows "0".
         Long parsedSpeed = StringsKt.toLongOrNull(server.serverSpeed);
         long speed = parsedSpeed != null ? parsedSpeed : 0L;
         String speedText;
         // Formats the speed with the largest fitting unit; null when it is below 1
         formatSpeed: {
            try {
               // Units go from largest to smallest, each 1024 times the next, so the first one the
               // speed reaches is the largest that fits.
               long[] units = new long[]{1099511627776L, 1073741824L, 1048576L, 1024L, 1L};
               String[] suffixes = new String[]{"Tbps", "Gbps", "Mbps", "Kbps", "bps"};

               // Zero or negative speeds throw here, and the empty catch lets control fall through
               // to speedText = null.
               if (speed < 1L) {
                  String message = "Invalid file size: " + speed;
                  throw new IllegalArgumentException(message);
               }

               for (int i = 0; i < units.length; ++i) {
                  long unit = units[i];
                  if (speed >= unit) {
                     // For example, 1536 matches unit 1024 and prints "1.5 Kbps", and 5000000
                     // matches 1048576 and prints "4.8 Mbps"; the pattern keeps at most one
                     // decimal and groups thousands.
                     speedText = (new DecimalFormat("#,##0.#")).format(unit > 1L ? (double)speed / (double)unit : (double)speed) + " " + suffixes[i];
                     break formatSpeed;
                  }
               }
            } catch (Exception e) {
            }

            // Reached only after the catch, because any speed of at least 1 matches unit 1 and
            // breaks out earlier.
            speedText = null;
         }

         holder.name.setText(server.countryNameLong);
         holder.ping.setText("Ping: " + server.serverPing);
         // Null from the failed formatting is shown as "0".
         holder.speed.setText(speedText == null ? "0" : speedText);
         Context context = this.context;
         // "server_name" may be absent, which gives null.
         SharedPreferences preferences = context.getSharedPreferences("ObroriaVPNStorage", Context.MODE_PRIVATE);
         String value = preferences.getString("server_name", null);
         // Marks the currently selected server
         if (!Intrinsics.areEqual(value, server.serverName)) {
            // INVISIBLE hides the mark but keeps its space so the rows stay aligned.
            holder.checkBox.setVisibility(View.INVISIBLE);
         } else {
            holder.checkBox.setVisibility(View.VISIBLE);
         }

         // A new listener per bind captures the bound position; the server itself is looked up
         // again when the row is clicked.
         holder.itemView.setOnClickListener(new ServerInfoClickListener(this, safePosition));
      }

   }

   @Override
   public int getItemCount() {
      return this.serverLists.size();
   }

   /**
    * Holds the five row views, found once when the row is inflated and reused on every bind.
    */
   public final class ServerInfoViewHolder extends RecyclerView.ViewHolder {
      public final ImageView checkBox;
      public final TextView name;
      public final ImageView icon;
      public final TextView ping;
      public final TextView speed;

      public ServerInfoViewHolder(View itemView) {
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
