package unnamed;

import android.content.Context;
import android.os.Bundle;

import app.model.ServerModel;
import app.model.VipServerModel;
import com.obroria.vpn.view.main.home.HomePresenter;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.analytics.ktx.AnalyticsKt;
import com.google.firebase.ktx.Firebase;

import de.blinkt.openvpn.OpenVpnApi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import io.reactivex.functions.Action;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.CharsKt;
import kotlin.text.StringsKt;

/**
 * Action for {@link HomePresenter}: mode 0 reads the saved {@code server.ovpn} config, starts
 * the connection with it and logs a {@code VpnServerLog} analytics event; mode 1 notifies the view.
 */
public final class ServerLogTask implements Action {

    /**
     * 0 starts the connection and logs the analytics event, 1 notifies the view. Both modes cast
     * presenter to HomePresenter, so any other type throws ClassCastException.
     */
    public final int mode;
    public final Object presenter;

    public ServerLogTask(final int i, final Object obj) {
        this.mode = i;
        this.presenter = obj;
    }

    @Override
    public final void run() {
        try {
            switch (this.mode) {
                case 0: {
                    String serverCountry = null;
                    // If server.ovpn is missing, the FileNotFoundException escapes run() unchecked
                    // through rethrow.
                    final BufferedReader bufferedReader = new BufferedReader(
                            new InputStreamReader(new FileInputStream(
                                    new File(((HomePresenter) this.presenter).context.getFilesDir(),
                                            "server.ovpn"))));
                    String shortName = "";
                    String config = "";
                    // The reader is closed in the finally block below, whether the read succeeds or fails.
                    try {
                    while (true) {
                        final String readLine = bufferedReader.readLine();
                        if (readLine == null) {
                            break;
                        }
                        // Each line is wrapped in an indented block and passed through Kotlin's trimIndent().
                        final String block = "\n                    " + readLine
                                + "\n                    \n                    ";
                        // The file is processed one line at a time. Each line is wrapped
                        // separately, and nothing here spans two file lines.
                        final List<String> lines = StringsKt.lines(block);

                        final ArrayList<String> arrayList = new ArrayList<>();

                        for (final String s : lines) {
                            if (!StringsKt.isBlank(s)) {
                                arrayList.add(s);
                            }
                        }

                        // Per kept line, the index of its first character for which CharsKt.isWhitespace is
                        // false, or the full length if there is none.
                        final ArrayList<Integer> arrayList2 = new ArrayList<>(arrayList.size());

                        for (final String s2 : arrayList) {
                            final int length = s2.length();
                            int i = 0;
                            while (true) {
                                if (i >= length) {
                                    i = -1;
                                    break;
                                }
                                if (!CharsKt.isWhitespace(s2.charAt(i))) {
                                    break;
                                }
                                i++;
                            }
                            if (i == -1) {
                                i = s2.length();
                            }
                            arrayList2.add(i);
                        }

                        final Iterator iterator2 = arrayList2.iterator();
                        Integer num = null;
                        if (iterator2.hasNext()) {
                            Comparable next = (Comparable) iterator2.next();
                            while (iterator2.hasNext()) {
                                final Comparable next2 = (Comparable) iterator2.next();
                                if (next.compareTo(next2) > 0) {
                                    next = next2;
                                }
                            }
                            num = (Integer) next;
                        }

                        // The smallest of those indices is cut from each line, and 0 when no line
                        // was kept. Being a minimum of non-negative values, it is never below 0.
                        int intValue;
                        if (num != null) {
                            intValue = num;
                        } else {
                            intValue = 0;
                        }

                        final int length1 = block.length();
                        final int length2 = lines.size();
                        final Function1<String, String> indentFunction = line -> line;
                        final int lastIndex = CollectionsKt.getLastIndex(lines);
                        final ArrayList<String> arrayList3 = new ArrayList<>();
                        int i2 = 0;

                        for (final String s3 : lines) {
                            final int i3 = i2 + 1;
                            if (i2 < 0) {
                                CollectionsKt.throwIndexOverflow();
                                throw null;
                            }
                            String invoke;
                            // The first and last lines are dropped when StringsKt.isBlank holds for them.
                            // All other lines are kept.
                            if (i2 != 0 && i2 != lastIndex || !StringsKt.isBlank(s3)) {
                                if ((intValue >= 0 ? 1 : 0) == 0) {
                                    throw new IllegalArgumentException(
                                            "Requested character count " + intValue + " is less than zero.");
                                }

                                final int lineLength = s3.length();
                                // The cut is capped at the line length. A 5-character line with
                                // intValue 20 becomes "".
                                final String substring = s3.substring((intValue <= lineLength ? intValue : lineLength));

                                final String invoke2 = indentFunction.invoke(substring);

                                if (invoke2 != null) {
                                    invoke = invoke2;
                                } else {
                                    invoke = s3;
                                }
                            } else {
                                invoke = null;
                            }

                            if (invoke != null) {
                                arrayList3.add(invoke);
                            }

                            i2 = i3;
                        }

                        // Capacity is the block length. The line-count term contributes nothing.
                        final StringBuilder sb2 = new StringBuilder(length1 + (length2 * 0));

                        CollectionsKt.joinTo(arrayList3, sb2, "\n", "", "", -1, "...", null);

                        // Results for successive file lines are joined with no separator added
                        // here.
                        config = config + sb2.toString();
                    }
                    bufferedReader.readLine();
                    } finally {
                        bufferedReader.close();
                    }
                    final HomePresenter hp = (HomePresenter) this.presenter;
                    final HomePresenter.ServerState state = hp.serverState;
                    if (state.vip) {
                        final Context context = hp.context;
                        final VipServerModel vipServer = state.vipServer;
                        String countryName;
                        String vipCountry;
                        // Both null vipServer and null countryName give a null country.
                        if (vipServer != null && (countryName = vipServer.countryName) != null) {
                            vipCountry = StringsKt.capitalize(countryName, Locale.ROOT);
                        } else {
                            vipCountry = null;
                        }
                        final VipServerModel vs = ((HomePresenter) this.presenter).serverState.vipServer;
                        // serverCountry is set only in the non-VIP branch, so without a VIP server
                        // the user and password passed here are both null.
                        OpenVpnApi.startVpn(context, config, vipCountry, vs != null ? vs.user : null,
                                vs != null ? vs.pass : serverCountry);

                        final FirebaseAnalytics analytics = AnalyticsKt.getAnalytics(Firebase.INSTANCE);
                        final Bundle bundle = new Bundle();
                        final String str2 = String.valueOf(((HomePresenter) this.presenter).serverState.vip);
                        bundle.putString("is_vip", str2);
                        final VipServerModel vs3 = ((HomePresenter) this.presenter).serverState.vipServer;
                        String str3;
                        // Missing fields are logged as "" rather than left out, so every event
                        // carries the same four keys.
                        if (vs3 == null || (str3 = vs3.id) == null) {
                            str3 = "";
                        }
                        bundle.putString("server_id", str3);
                        final VipServerModel vs4 = ((HomePresenter) this.presenter).serverState.vipServer;
                        String str4;
                        if (vs4 == null || (str4 = vs4.countryName) == null) {
                            str4 = "";
                        }
                        bundle.putString("server_name", str4);
                        final VipServerModel vs5 = ((HomePresenter) this.presenter).serverState.vipServer;
                        if (vs5 != null) {
                            final String countryShort = vs5.countryShort;
                            if (countryShort != null) {
                                // shortName starts as "", which stays when no short name exists.
                                shortName = countryShort;
                            }
                        }
                        bundle.putString("server_name_short", shortName);
                        analytics.logEvent("VpnServerLog", bundle);
                    } else {
                        final Context context = hp.context;
                        final ServerModel server = state.server;
                        if (server != null) {
                            final String countryNameLong = server.countryNameLong;
                            if (countryNameLong != null) {
                                serverCountry = StringsKt.capitalize(countryNameLong, Locale.ROOT);
                            }
                        }
                        // Non-VIP connections always pass empty user and password.
                        OpenVpnApi.startVpn(context, config, serverCountry, "", "");

                        final FirebaseAnalytics analytics = AnalyticsKt.getAnalytics(Firebase.INSTANCE);
                        final Bundle bundle = new Bundle();
                        final String str2 = String.valueOf(((HomePresenter) this.presenter).serverState.vip);
                        bundle.putString("is_vip", str2);
                        final ServerModel server2 = ((HomePresenter) this.presenter).serverState.server;
                        String str3;
                        // For non-VIP servers, server_id holds serverName, since ServerModel here
                        // supplies no id.
                        if (server2 == null || (str3 = server2.serverName) == null) {
                            str3 = "";
                        }
                        bundle.putString("server_id", str3);
                        final ServerModel server3 = ((HomePresenter) this.presenter).serverState.server;
                        String str4;
                        if (server3 == null || (str4 = server3.countryNameLong) == null) {
                            str4 = "";
                        }
                        bundle.putString("server_name", str4);
                        final ServerModel server4 = ((HomePresenter) this.presenter).serverState.server;
                        if (server4 != null) {
                            final String countryNameShort = server4.countryNameShort;
                            if (countryNameShort != null) {
                                shortName = countryNameShort;
                            }
                        }
                        bundle.putString("server_name_short", shortName);
                        analytics.logEvent("VpnServerLog", bundle);
                    }
                    break;
                }
                case 1:
                    ((HomePresenter) this.presenter).view.showConnecting();
                    break;
                default:
                    // Any mode other than 0 or 1 throws NullPointerException.
                    throw null;
            }
        } catch (Throwable thrown) {
            // Checked exceptions, such as file read errors, leave run() undeclared instead of
            // being wrapped.
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // Generics are erased, so this cast never fails and the original throwable propagates. The
        // return type only lets callers write "throw rethrow(...)". The method never returns.
        throw (T) thrown;
    }
}
