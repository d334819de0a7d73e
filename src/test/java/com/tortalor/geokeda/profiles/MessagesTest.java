/*
 * Covers private messages between ana (uid 1) and luis (uid 3): sending from a profile, the unread
 * badge on the main menu, reading, replying, deleting, paging the inbox, opening by id, and
 * refused sends. Tests either go through the compose screen or seed messages straight into the
 * backend store, then log in as the recipient. The drawer helpers find the messages row by its
 * string resource, both to click it and to rebuild its view. Rebuilding gives a badge that
 * reflects the adapter's current count.
 */
package com.tortalor.geokeda.profiles;

import static com.tortalor.geokeda.profiles.ProfilesTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityMain;
import com.tortalor.geokeda.app.activities.ActivityMessage;
import com.tortalor.geokeda.app.activities.ActivityProfile;
import com.tortalor.geokeda.app.activities.ActivitySendMessage;
import com.tortalor.geokeda.app.adapters.AdapterMenu;
import com.tortalor.geokeda.content.data.Domain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import backend.Store;
import host.Host;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Before
    public void setUp() {
        Host.start();
    }

    /** A message from ana to luis, as if ana had sent it. */
    private static Store.Message seedMessage(String text) {
        // Writes straight into the backend store with a fresh id and the current time, so a test
        // can start as the recipient without using the compose screen.
        Store st = Host.backend().store();
        Store.Message m = new Store.Message();
        m.id = st.newId();
        m.fromId = "1";
        m.toId = "3";
        m.text = text;
        m.fecha = Store.now();
        st.messages.put(m.id, m);
        return m;
    }

    /** The main screen's menu row of the messages entry. */
    private static View messagesRow(ActivityMain main) {
        // Scans from index 1 for the row whose resource is menu_mensajes and rebuilds its view
        // with no convertView, so the badge comes from the adapter's current data; it throws if
        // the entry is missing.
        ListView drawer = (ListView) main.findViewById(R.id.mainDrawerList);
        AdapterMenu menu = (AdapterMenu) drawer.getAdapter();
        for (int i = 1; i < menu.getCount(); i++)
            if (menu.getItemIdResource(i) == R.string.menu_mensajes)
                return menu.getView(i, null, drawer);
        throw new AssertionError("no messages entry");
    }

    private static void openMessages(ActivityMain main) {
        ListView drawer = (ListView) main.findViewById(R.id.mainDrawerList);
        AdapterMenu menu = (AdapterMenu) drawer.getAdapter();
        // Uses the same scan as messagesRow, but clicks each matching row instead of returning it.
        for (int i = 1; i < menu.getCount(); i++)
            if (menu.getItemIdResource(i) == R.string.menu_mensajes)
                drawer.performItemClick(menu.getView(i, null, drawer), i, i);
    }

    private static String badge(ActivityMain main) {
        TextView t = (TextView) messagesRow(main).findViewById(R.id.rowmenuoptionNumMsgs);
        // An empty string means the badge is hidden, which the tests compare against after a
        // message is read.
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
    }

    private static ActivitySendMessage writeTo(String uid, String username, String text) {
        Bundle b = new Bundle();
        b.putString("uid", uid);
        b.putString("username", username);
        // The compose screen gets the recipient only through the uid and username extras; the
        // activity is returned so callers can check whether it finished.
        ActivitySendMessage send = start(ActivitySendMessage.class, b);
        ((TextView) send.findViewById(R.id.writeEdit)).setText(text);
        chooseMenu(send, R.id.menuwriteSend);
        return send;
    }

    @Test
    public void sendFromProfileArrivesInInboxWithUnreadCount() {
        loginAs("1", "ana");
        Bundle b = new Bundle();
        b.putString("uid", "3");
        Activity profile = start(ActivityProfile.class, b);
        assertTrue(waitForText(profile, "luis"));
        click(profile, R.id.profileWriteFAB);
        final Activity send = Host.followStartedActivity(5000);
        assertTrue(send instanceof ActivitySendMessage);
        // The header names the recipient taken from the profile.
        assertTrue(Host.visibleTexts(send).contains("Para: luis"));
        ((TextView) send.findViewById(R.id.writeEdit)).setText("Hola Luis, ¿vienes el sábado?");
        chooseMenu(send, R.id.menuwriteSend);
        assertTrue(waitForToast(R.string.message_sent));
        // A successful send finishes the compose screen.
        assertTrue(send.isFinishing());
        // En la bandeja de salida de ana
        ActivityMain outbox = start(ActivityMain.class, null);
        openMessages(outbox);
        assertTrue(waitForText(outbox, "Hola Luis, ¿vienes el sábado?"));

        loginAs("3", "luis");
        final ActivityMain main = start(ActivityMain.class, null);
        // The unread count arrives after the screen starts, so the badge is polled until it reads
        // 1.
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return badge(main).equals("1");
            }
        }));
        openMessages(main);
        assertTrue(waitForText(main, "Hola Luis, ¿vienes el sábado?"));
        assertTrue(Host.visibleTexts(main).contains("ana"));
    }

    @Test
    public void readReplyAndDelete() {
        Store.Message m = seedMessage("¿Quedamos mañana?");
        loginAs("3", "luis");
        final ActivityMain main = start(ActivityMain.class, null);
        openMessages(main);
        assertTrue(waitForText(main, "¿Quedamos mañana?"));
        assertTrue(waitFor(() -> badge(main).equals("1")));

        // Leer: se marca como leido y el contador baja
        ListView inbox = (ListView) main.findViewById(R.id.glistList);
        // Clicks the first inbox row using a freshly built row view.
        inbox.performItemClick(inbox.getAdapter().getView(0, null, inbox), 0, 0);
        // peek leaves the intent queued, so followStartedActivity still finds it; the intent is
        // kept to deliver the delete result back later.
        Intent opened = shadowOf(main).peekNextStartedActivityForResult().intent;
        final Activity read = Host.followStartedActivity(5000);
        assertTrue(read instanceof ActivityMessage);
        assertTrue(Host.visibleTexts(read).contains("¿Quedamos mañana?"));
        // Opening the message marks it read in the store, and that update is waited for.
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Host.backend().store().messages.get(m.id).read;
            }
        }));
        // The local user's unread count must drop to 0, and the badge must disappear.
        assertEquals(0, Domain.Singleton.getUser(main).getNumMsgs());
        assertEquals("", badge(main));

        // Responder
        chooseMenu(read, R.id.menumessageReply);
        Activity reply = Host.followStartedActivity(5000);
        assertTrue(reply instanceof ActivitySendMessage);
        // A reply is addressed back to the sender, ana.
        assertTrue(Host.visibleTexts(reply).contains("Respuesta a: ana"));
        ((TextView) reply.findViewById(R.id.writeEdit)).setText("Sí, a las diez");
        chooseMenu(reply, R.id.menuwriteSend);
        assertTrue(waitForToast(R.string.message_sent));
        Store.Message answer = null;
        // Finds the reply by its text, keeping the last match; it must point back to the original
        // and go to uid 1.
        for (Store.Message x : Host.backend().store().messages.values())
            if (x.text.equals("Sí, a las diez"))
                answer = x;
        assertEquals(m.id, answer.replyId);
        assertEquals("1", answer.toId);

        // Borrar
        chooseMenu(read, R.id.menumessageRemove);
        // Idling the main looper lets the confirmation dialog show before it is fetched; it is a
        // support AlertDialog, hence the cast.
        shadowOf(Looper.getMainLooper()).idle();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return read.isFinishing();
            }
        }));
        // The message screen finishes with result code 121, and the store marks the message
        // deleted on the recipient's side.
        assertEquals(121, shadowOf(read).getResultCode());
        assertTrue(Host.backend().store().messages.get(m.id).delTo);
        // Robolectric does not deliver the result by itself, so it is replayed to the main screen
        // with the original intent; idling and layout then redraw the list without the message.
        shadowOf(main).receiveResult(opened, 121, shadowOf(read).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        layout(main);
        assertFalse(Host.visibleTexts(main).contains("¿Quedamos mañana?"));
    }

    @Test
    public void inboxPagesByTen() {
        // Twelve messages give one full page of ten plus two more.
        for (int i = 1; i <= 12; i++)
            seedMessage("Mensaje " + i);
        loginAs("3", "luis");
        ActivityMain main = start(ActivityMain.class, null);
        openMessages(main);
        assertTrue(waitForText(main, "Mensaje 12"));
        final ListView inbox = (ListView) main.findViewById(R.id.glistList);
        // 10 mensajes y la fila que pide la pagina siguiente al verse
        assertEquals(11, inbox.getAdapter().getCount());
        // Building the row at position 10 is what asks for the next page; the wait then expects 12
        // rows.
        inbox.getAdapter().getView(10, null, inbox);
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return inbox.getAdapter().getCount() == 12;
            }
        }));
    }

    @Test
    public void messageOpenedByIdIsLoaded() {
        Store.Message m = seedMessage("Te espero en la puerta");
        loginAs("3", "luis");
        Bundle b = new Bundle();
        // Only the message id is passed; the screen loads the text itself and marks the message
        // read.
        b.putString("IDMessage", m.id);
        Activity read = start(ActivityMessage.class, b);
        assertTrue(waitForText(read, "Te espero en la puerta"));
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Host.backend().store().messages.get(m.id).read;
            }
        }));
    }

    @Test
    public void writingToYourselfIsRefused() {
        loginAs("1", "ana");
        writeTo("1", "ana", "Nota para mí");
        assertTrue(waitForToast(R.string.no_local_message));
        // No messages are seeded here, so an empty store shows the refused send stored nothing.
        assertTrue(Host.backend().store().messages.isEmpty());
    }

    @Test
    public void emptyTextSendsNothing() {
        loginAs("1", "ana");
        ActivitySendMessage send = writeTo("3", "luis", "");
        // Idling lets any send work run; with empty text the screen stays open and nothing is
        // stored.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(send.isFinishing());
        assertTrue(Host.backend().store().messages.isEmpty());
    }
}
