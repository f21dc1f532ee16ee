/*
 * Runs one of two jobs for a home presenter, chosen by mode. Mode 0 reads the saved server.ovpn
 * file line by line, strips each line's leading whitespace and joins the lines into one config
 * string. It then starts the VPN with that config and logs a VpnServerLog analytics event, taking
 * names and credentials from the VIP server model when serverState.vip is set and from the regular
 * server model otherwise. Mode 1 tells the presenter's view to show the connecting state. Any
 * throwable, checked ones included, leaves run unchanged and undeclared through rethrow.
 */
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
     * Selects the branch in run: 0 connects and logs, 1 shows the connecting state, any other
     * value throws.
     */
    public final int mode;
    /**
     * Both branches cast this to HomePresenter, so any other type fails with a ClassCastException
     * in run.
     */
    public final Object presenter;

    public ServerLogTask(final int mode, final Object presenter) {
        this.mode = mode;
        this.presenter = presenter;
    }

    @Override
    public final void run() {
        try {
            switch (this.mode) {
                case 0: {
                    // In the VIP branch this stays null; only the regular branch fills it from
                    // countryNameLong.
                    String serverCountry = null;
                    final BufferedReader bufferedReader = new BufferedReader(
                            new InputStreamReader(new FileInputStream(
                                    new File(((HomePresenter) this.presenter).context.getFilesDir(),
                                            "server.ovpn"))));
                    // Stays empty in the analytics event unless the chosen server model has a
                    // short country name.
                    String shortName = "";
                    // Grows by one processed file line per loop pass; it starts empty, so an empty
                    // file starts the VPN with "".
                    String config = "";
                    // The reader is closed in the finally block below, whether the read succeeds or fails.
                    try {
                    // Each pass turns one raw line into text ending in a newline. For example "
                    // remote x 1194" is wrapped, split into four lines, gets indent 22 (20 padding
                    // spaces plus 2), and comes out as "remote x 1194" plus an empty line, which
                    // joins to "remote x 1194\n".
                    while (true) {
                        final String readLine = bufferedReader.readLine();
                        if (readLine == null) {
                            break;
                        }
                        // Each line is wrapped in an indented block and passed through Kotlin's trimIndent().
                        final String block = "\n                    " + readLine
                                + "\n                    \n                    ";
                        // The wrapped block always splits into four lines: an empty one, the
                        // padded file line, and two lines of 20 spaces.
                        final List<String> lines = StringsKt.lines(block);

                        // Only the padded file line can survive this filter, and only if it is not
                        // blank; a blank file line leaves this list empty.
                        final ArrayList<String> nonBlankLines = new ArrayList<>();

                        for (final String s : lines) {
                            if (!StringsKt.isBlank(s)) {
                                nonBlankLines.add(s);
                            }
                        }

                        // Per kept line, the index of its first character for which CharsKt.isWhitespace is
                        // false, or the full length if there is none.
                        final ArrayList<Integer> indents = new ArrayList<>(nonBlankLines.size());

                        // Counts leading whitespace; -1 marks a line with none but whitespace and
                        // is turned into the full length below.
                        for (final String nonBlankLine : nonBlankLines) {
                            final int length = nonBlankLine.length();
                            int i = 0;
                            while (true) {
                                if (i >= length) {
                                    i = -1;
                                    break;
                                }
                                if (!CharsKt.isWhitespace(nonBlankLine.charAt(i))) {
                                    break;
                                }
                                i++;
                            }
                            if (i == -1) {
                                i = nonBlankLine.length();
                            }
                            indents.add(i);
                        }

                        // Takes the smallest indent in the list; with an empty list minIndent
                        // stays null and the indent falls back to 0.
                        final Iterator indentIterator = indents.iterator();
                        Integer minIndent = null;
                        if (indentIterator.hasNext()) {
                            Comparable smallest = (Comparable) indentIterator.next();
                            while (indentIterator.hasNext()) {
                                final Comparable candidate = (Comparable) indentIterator.next();
                                if (smallest.compareTo(candidate) > 0) {
                                    smallest = candidate;
                                }
                            }
                            minIndent = (Integer) smallest;
                        }

                        // A blank file line gives indent 0, so its padded line and the 20-space
                        // line are both kept uncut and joined with a newline.
                        int indent;
                        if (minIndent != null) {
                            indent = minIndent;
                        } else {
                            indent = 0;
                        }

                        final int blockLength = block.length();
                        final int lineCount = lines.size();
                        // The identity function leaves each cut line unchanged.
                        final Function1<String, String> indentFunction = line -> line;
                        // Index 3 here, so the trailing 20-space line is the one dropped as the
                        // last line.
                        final int lastIndex = CollectionsKt.getLastIndex(lines);
                        final ArrayList<String> trimmedLines = new ArrayList<>();
                        int index = 0;

                        for (final String line : lines) {
                            final int nextIndex = index + 1;
                            // The index can only go negative through int overflow, which stops the
                            // loop.
                            if (index < 0) {
                                CollectionsKt.throwIndexOverflow();
                                throw null;
                            }
                            String trimmed;
                            // The first and last lines are dropped when StringsKt.isBlank holds for them.
                            // All other lines are kept.
                            if (index != 0 && index != lastIndex || !StringsKt.isBlank(line)) {
                                // The indent is a count or 0, so it is never negative and this
                                // check passes.
                                if ((indent >= 0 ? 1 : 0) == 0) {
                                    throw new IllegalArgumentException(
                                            "Requested character count " + indent + " is less than zero.");
                                }

                                final int lineLength = line.length();
                                // The cut is capped at the line length. A 5-character line with
                                // indent 20 becomes "".
                                final String substring = line.substring((indent <= lineLength ? indent : lineLength));

                                // With the identity function and a non-null substring, the result
                                // is never null, so the fallback to the uncut line below is not
                                // reached.
                                final String unindented = indentFunction.invoke(substring);

                                if (unindented != null) {
                                    trimmed = unindented;
                                } else {
                                    trimmed = line;
                                }
                            } else {
                                // Null marks a dropped first or last line and keeps it out of
                                // trimmedLines.
                                trimmed = null;
                            }

                            if (trimmed != null) {
                                trimmedLines.add(trimmed);
                            }

                            index = nextIndex;
                        }

                        // The buffer starts at the block's length; the multiplier of zero adds
                        // nothing to it.
                        final StringBuilder joined = new StringBuilder(blockLength + (lineCount * 0));

                        // Joins with "\n" and no prefix or postfix; limit -1 means no truncation,
                        // and a null transform appends the strings as they are.
                        CollectionsKt.joinTo(trimmedLines, joined, "\n", "", "", -1, "...", null);

                        // No separator is added here; each pass's trailing newline comes from the
                        // kept empty middle line.
                        config = config + joined.toString();
                    }
                    bufferedReader.readLine();
                    } finally {
                        bufferedReader.close();
                    }
                    // The file has been read and closed by this point; the rest uses only the
                    // built config string.
                    final HomePresenter homePresenter = (HomePresenter) this.presenter;
                    final HomePresenter.ServerState state = homePresenter.serverState;
                    // The vip flag picks the model for both the connection arguments and the
                    // analytics fields.
                    if (state.vip) {
                        final Context context = homePresenter.context;
                        final VipServerModel vipServer = state.vipServer;
                        String countryName;
                        String vipCountry;
                        if (vipServer != null && (countryName = vipServer.countryName) != null) {
                            // Locale.ROOT makes the capitalized name independent of the device's
                            // locale.
                            vipCountry = StringsKt.capitalize(countryName, Locale.ROOT);
                        } else {
                            vipCountry = null;
                        }
                        final VipServerModel vipServerForLogin = ((HomePresenter) this.presenter).serverState.vipServer;
                        // serverCountry is still null on this branch, so with no VIP server both
                        // the user and the password argument are null.
                        OpenVpnApi.startVpn(context, config, vipCountry, vipServerForLogin != null ? vipServerForLogin.user : null,
                                vipServerForLogin != null ? vipServerForLogin.pass : serverCountry);

                        // A missing VIP server or field becomes "" in the bundle, never null.
                        final FirebaseAnalytics analytics = AnalyticsKt.getAnalytics(Firebase.INSTANCE);
                        final Bundle bundle = new Bundle();
                        final String isVip = String.valueOf(((HomePresenter) this.presenter).serverState.vip);
                        bundle.putString("is_vip", isVip);
                        final VipServerModel idServer = ((HomePresenter) this.presenter).serverState.vipServer;
                        String serverId;
                        if (idServer == null || (serverId = idServer.id) == null) {
                            serverId = "";
                        }
                        bundle.putString("server_id", serverId);
                        final VipServerModel nameServer = ((HomePresenter) this.presenter).serverState.vipServer;
                        String serverName;
                        if (nameServer == null || (serverName = nameServer.countryName) == null) {
                            serverName = "";
                        }
                        bundle.putString("server_name", serverName);
                        // Keeps the empty default for the short name when the VIP server or its
                        // countryShort is null.
                        final VipServerModel shortNameServer = ((HomePresenter) this.presenter).serverState.vipServer;
                        if (shortNameServer != null) {
                            final String countryShort = shortNameServer.countryShort;
                            if (countryShort != null) {
                                shortName = countryShort;
                            }
                        }
                        bundle.putString("server_name_short", shortName);
                        analytics.logEvent("VpnServerLog", bundle);
                    } else {
                        // The regular server supplies only a display name; the login and password
                        // passed to startVpn below are empty strings.
                        final Context context = homePresenter.context;
                        final ServerModel server = state.server;
                        if (server != null) {
                            final String countryNameLong = server.countryNameLong;
                            if (countryNameLong != null) {
                                serverCountry = StringsKt.capitalize(countryNameLong, Locale.ROOT);
                            }
                        }
                        // serverCountry stays null here when there is no server or no
                        // countryNameLong.
                        OpenVpnApi.startVpn(context, config, serverCountry, "", "");

                        final FirebaseAnalytics analytics = AnalyticsKt.getAnalytics(Firebase.INSTANCE);
                        final Bundle bundle = new Bundle();
                        final String isVip = String.valueOf(((HomePresenter) this.presenter).serverState.vip);
                        bundle.putString("is_vip", isVip);
                        final ServerModel idServer = ((HomePresenter) this.presenter).serverState.server;
                        String serverId;
                        // For regular servers the server_id field holds serverName, while
                        // server_name holds the long country name.
                        if (idServer == null || (serverId = idServer.serverName) == null) {
                            serverId = "";
                        }
                        bundle.putString("server_id", serverId);
                        final ServerModel nameServer = ((HomePresenter) this.presenter).serverState.server;
                        String serverName;
                        if (nameServer == null || (serverName = nameServer.countryNameLong) == null) {
                            serverName = "";
                        }
                        bundle.putString("server_name", serverName);
                        final ServerModel shortNameServer = ((HomePresenter) this.presenter).serverState.server;
                        if (shortNameServer != null) {
                            final String countryNameShort = shortNameServer.countryNameShort;
                            if (countryNameShort != null) {
                                shortName = countryNameShort;
                            }
                        }
                        bundle.putString("server_name_short", shortName);
                        analytics.logEvent("VpnServerLog", bundle);
                    }
                    break;
                }
                // Mode 1 only updates the view; it reads no file and starts nothing.
                case 1:
                    ((HomePresenter) this.presenter).view.showConnecting();
                    break;
                default:
                    // Throwing null raises a NullPointerException for any mode other than 0 or 1,
                    // which the catch below passes on.
                    throw null;
            }
        } catch (Throwable thrown) {
            // The RuntimeException return type lets this be written as a throw; rethrow itself
            // always throws the original throwable and never returns.
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // The unchecked cast to T is erased at runtime, so checked exceptions such as an
        // IOException from the file read escape undeclared.
        throw (T) thrown;
    }
}
