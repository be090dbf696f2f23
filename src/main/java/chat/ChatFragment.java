/*
 * Shows one chat conversation: it loads messages through ChatListLoader into a ChatAdapter inside
 * a reversed vertical list, and sends text, uploads picked files and deletes messages through
 * server calls. Each successful send, upload or delete calls loadMessages again, so the list is
 * refreshed from the server rather than edited locally. showChats, the ChatListView callback,
 * swaps in the new data and then, after a second, runs markSeenTask, which reports unseen received
 * messages only while the fragment is resumed. The reloading flag is set by refresh and cleared in
 * showChats or onError; it hides the loading view and suppresses error messages for that one load.
 * homeActivity is captured in onCreateView, and every other method relies on that having run
 * first.
 */
package chat;

import com.bravotro.base.error.ApiError;
import app.chat.ChatListLoader;
import app.chat.ChatMessage;
import app.api.model.MessageDeleter;
import seen.MarkSeenLoader;
import send.MessageSender;
import session.AppSession;
import app.ui.fragment.DataLoadingFragment;
import upload.FileUploader;
import app.util.MimeTypeUtil;
import app.util.StreamUtil;
import app.util.TimeUtil;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravotro.app.Home.HomeActivity;
import com.bravotro.base.View.EditTextSpecial;
import com.bravotro.base.contorller.AppController;
import com.bravotro.gharzolhasaneh.android.R;

import java.io.InputStream;
import java.net.URLDecoder;
import java.util.List;

import org.json.JSONArray;

/**
 * Chat list fragment
 */
public class ChatFragment extends DataLoadingFragment implements ChatListLoader.ChatListView, ChatAdapter.MessageListener {

    /**
     * Passed to every ChatListLoader.load call; nothing in this class changes it.
     */
    private int messageLimit = 200;

    private ChatAdapter messageAdapter;

    private EditTextSpecial messageInput;

    /**
     * Package-visible so FileUploadCallback can clear it when an upload fails.
     */
    boolean sending;

    /**
     * Pending reload counter, checked by reloadIfNeeded()
     */
    private static int pendingReload;

    private RecyclerView recyclerView;

    /**
     * Whether the fragment is active; messages are only marked as read while it is
     */
    private boolean resumed = false;

    /**
     * Set while a refresh runs; the loading view and the load error are skipped.
     */
    private boolean reloading = false;

    /**
     * Marks unseen received messages as read.
     */
    Runnable markSeenTask = new Runnable() {
        @Override
        public void run() {
            // The resumed check happens when the task runs, a second after showChats posts it, so
            // pausing within that second skips the report.
            try {

                if (!resumed) {
                    return;
                }

                List<ChatMessage> list = messageAdapter.getMessages();

                JSONArray jsonArray = new JSONArray();

                for (int i = 0; i < list.size(); i++) {

                    // Only messages with sender type 1 that are not yet seen go into the array;
                    // the request is sent even when the array ends up empty.
                    if (list.get(i).getSenderType() != 1) {
                        continue;
                    }

                    if (list.get(i).isSeen()) {
                        continue;
                    }

                    jsonArray.put(list.get(i).getId());
                }

                // Both callbacks are empty, so local seen state does not change here; it changes
                // only through markMessagesSeen or a later reload.
                new MarkSeenLoader().load(homeActivity, new MarkSeenLoader.Listener() {
                    @Override
                    public void onError(ApiError error) {

                    }

                    @Override
                    public void onComplete() {

                    }
                }, jsonArray);

            } catch (Exception e) {
            }
        }
    };

    /**
     * Assigned in onCreateView and package-visible so FileUploadCallback can show messages through
     * it.
     */
    HomeActivity homeActivity;

    public static ChatFragment newInstance() {
        return new ChatFragment();
    }

    /**
     * The result arrives through showChats on success or onError on failure; during a refresh the
     * loading view is not shown.
     */
    final void loadMessages() {

        try {

            if (!reloading) {
                showLoading();
            }

            new ChatListLoader().load(homeActivity, ChatFragment.this, messageLimit);

        } catch (Exception e) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_chat_layout, container, false);

        homeActivity = (HomeActivity) getActivity();

        try {

            bindViews(view);

            recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

            messageAdapter = new ChatAdapter(homeActivity, this);

            LinearLayoutManager layoutManager = new LinearLayoutManager(homeActivity);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            // With a reversed layout, position 0 sits at the bottom and later positions stack
            // upward.
            layoutManager.setReverseLayout(true);

            recyclerView.setLayoutManager(layoutManager);

            recyclerView.setAdapter(messageAdapter);

            messageInput = (EditTextSpecial) view.findViewById(R.id.text);


            ImageView file = (ImageView) view.findViewById(R.id.file);

            file.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        pickFile();
                    } catch (Exception e) {

                    }
                }
            });


            final ImageView sendButton = (ImageView) view.findViewById(R.id.send);

            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendMessage();
                }
            });

            loadMessages();

            messageInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Only the icon changes here; sendMessage still rejects empty or
                    // whitespace-only text on its own.
                    if (messageInput.getText().toString().trim().length() == 0) {
                        sendButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_send_msg_dis));
                    } else {
                        sendButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_send_msg));
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });


        } catch (Exception e) {
        }

        return view;
    }

    /**
     * Method that opens {@link android.content.Intent} to pick a file
     */
    public void pickFile() {

        Intent intent = new Intent(Intent.ACTION_PICK);
        // Any MIME type may be picked; the result comes back through the activity's resultLauncher
        // to handleFilePicked.
        intent.setType("*/*");
        homeActivity.resultLauncher.launch(intent, this::handleFilePicked);
    }

    private void handleFilePicked(ActivityResult result) {

        // Any other result code, such as a cancelled pick, does nothing.
        if (result.getResultCode() == homeActivity.RESULT_OK) {
            try {

                // Any failure while opening or reading the file shows the data error and the chat
                // again. The loading view is only shown after the stream opens.
                Uri selectedFile = result.getData().getData();

                InputStream input = homeActivity.getContentResolver()
                        .openInputStream(selectedFile);

                showLoading();

                // The whole file is read into memory before upload, and its extension is taken
                // from the content's MIME type; the result reaches FileUploadCallback.
                new FileUploader(true).upload(homeActivity, new FileUploadCallback(this), StreamUtil.readAllBytes(input), MimeTypeUtil.getFileExtension(homeActivity, selectedFile));

            } catch (Exception e) {
                showData();
                homeActivity.showError(homeActivity.getString(R.string.massageErrorData));
            }
        }
    }

    @Override
    public void showChats(List<ChatMessage> chatMessages) {

        messageAdapter.setMessages(chatMessages);

        showData();

        homeActivity.setFocus(messageInput);

        // The no-argument Handler is bound to the looper of the thread that calls showChats, and
        // both delayed tasks run on it.
        final Handler handler = new Handler();
        handler.postDelayed(markSeenTask, 1000);

        try {

            // Clearing the flag here means the next loadMessages shows the loading view again
            // unless refresh sets the flag once more.
            reloading = false;

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 100 ms later so the list has laid out the new items; with the reversed
                    // layout this scrolls to the bottom edge.
                    recyclerView.scrollToPosition(0);
                }
            }, 100);
        } catch (Exception e) {
        }

    }

    /**
     * Reloads messages when a reload is pending.
     */
    public void reloadIfNeeded() {

        // Any positive count causes exactly one reload, and the counter is reset before it: a
        // value of 3 gives one load and leaves 0.
        if (pendingReload > 0) {

            pendingReload = 0;

            loadMessages();
        }
    }

    /**
     * Set before loading so loadMessages skips the loading view and onError stays silent for this
     * load.
     */
    public void refresh() {
        reloading = true;
        loadMessages();
    }

    public void removeMessage(final String messageId) {

        try {

            // On success, loadMessages keeps the loading view until showChats replaces it; on
            // error the data view comes back at once.
            showLoading();

            new MessageDeleter().load(homeActivity, new MessageDeleter.Listener() {
                @Override
                public void onError(ApiError error) {

                    sending = false;

                    showData();

                    homeActivity.showError(homeActivity.getString(R.string.massagErrorExecuteRequest));
                }

                @Override
                public void onIdReceived(String message) {

                    loadMessages();

                    homeActivity.showSuccess(homeActivity.getString(R.string.messageSuccess));
                }
            }, messageId);

        } catch (Exception e) {

        }
    }

    /**
     * ids must be JSON array text. Malformed text is ignored. The matching messages are
     * marked as seen.
     */
    public void markMessagesSeen(String ids) {

        try {

            JSONArray jsonArray = new JSONArray(ids);

            messageAdapter.markSeenByIds(jsonArray);

        } catch (Exception e) {

        }
    }

    /**
     * Sending text message to server
     */
    public void sendMessage() {

        // The time is set before validation, so even an empty attempt sets lastActiveTime to sixty
        // past TimeUtil.currentUnixTime().
        HomeActivity.lastActiveTime = TimeUtil.currentUnixTime() + 60;

        try {

            // The text is trimmed both for this check and for what is sent, so "  hi " goes out as
            // "hi".
            if (messageInput.getText().toString().trim().length() == 0) {
                homeActivity.showError(homeActivity.getString(R.string.massagErrorTextEnter));
                return;
            }

            showLoading();

            new MessageSender().send(homeActivity, new MessageSender.Listener() {
                @Override
                public void onError(ApiError error) {

                    sending = false;

                    showData();

                    homeActivity.showError(homeActivity.getString(R.string.massagErrorExecuteRequest));
                }

                @Override
                public void onSuccess(String message) {

                    // The input is cleared only on success, so after an error the typed text stays
                    // in place.
                    messageInput.setText("");

                    loadMessages();

                    homeActivity.showSuccess(homeActivity.getString(R.string.messageSuccess));
                }
            }, messageInput.getText().toString().trim());

        } catch (Exception e) {
        }
    }

    @Override
    public void onError(ApiError error) {

        // A failed refresh only clears the flag and shows nothing; the loading view was never
        // shown, so there is nothing to hide.
        if (reloading) {
            reloading = false;
            return;
        }

        // A server's message and status 400 to 499 show the data message. Any other failure,
        // including status 500 and above, shows the network message.
        if (error.hasServerMessage() || (error.getResponse() != null && error.getResponse().statusCode == 400)) {
            homeActivity.showError(homeActivity.getString(R.string.massageErrorData));
            return;
        }

        if (error.getResponse() != null && error.getResponse().statusCode > 400 && error.getResponse().statusCode < 500) {
            homeActivity.showError(homeActivity.getString(R.string.massageErrorData));
        } else {
            homeActivity.showError(homeActivity.getString(R.string.networkError));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        this.resumed = true;
    }

    @Override
    public void openLink(String link) {
        try {
            // The link is URL-decoded as UTF-8 first; a link that does not start with "http"
            // (which also covers "https") is treated as a path under base_url.
            String url = URLDecoder.decode(link, "UTF-8");

            String baseUrl = getResources().getString(R.string.base_url);

            if (!url.startsWith("http")) {
                url = baseUrl + url;
            }

            // The session token is appended only when the final URL has the same host, scheme and
            // port as base_url, so external links open without it.
            if (isSameOrigin(url, baseUrl)) {
                url = url + "?access_token=" + AppSession.tokenHolder.getToken();
            }

            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(url));
            startActivity(browserIntent);

        } catch (Exception e) {

        }
    }

    /**
     * Writes the static counter, so the value is shared by every ChatFragment instance, and
     * reloadIfNeeded on any instance sees it.
     */
    public void setPendingReload(int value) {
        pendingReload = value;
    }

    private static boolean isSameOrigin(String url, String baseUrl) {
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(baseUrl);
        return base.getHost() != null
                && base.getHost().equalsIgnoreCase(target.getHost())
                && base.getScheme() != null
                && base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getPort() == target.getPort();
    }

    @Override
    public void deleteMessage(final String messageId) {

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        removeMessage(messageId);

                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };

        Dialog alertDialog = new AlertDialog.Builder(homeActivity)
                .setMessage(homeActivity.getString(R.string.string_delete_massage_question)).setPositiveButton(homeActivity.getString(R.string.ok), dialogClickListener)
                .setNegativeButton(homeActivity.getString(R.string.cancel), dialogClickListener).create();

        // The dialog must be shown before styling, because its message and button views are looked
        // up from the window that show() builds.
        alertDialog.show();

        //Change font
        Typeface typeface = AppController.getInstance().getFont(0);

        // When font 0 is not available, the dialog keeps its default look.
        if (typeface != null) {
            TextView messageText = (TextView) alertDialog.getWindow().findViewById(android.R.id.message);

            messageText.setTypeface(typeface);

            messageText.setTextColor(getResources().getColor(R.color.colorGrayDark));

            messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_font_size_small));

            // android.R.id.button1 is the positive button and button2 the negative one; both get
            // the same font, colour and size as the message.
            Button btn = (Button) alertDialog.getWindow().findViewById(android.R.id.button1);

            btn.setTypeface(typeface);
            btn.setTextColor(getResources().getColor(R.color.colorGrayDark));
            btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_font_size_small));

            btn = (Button) alertDialog.getWindow().findViewById(android.R.id.button2);

            btn.setTypeface(typeface);
            btn.setTextColor(getResources().getColor(R.color.colorGrayDark));
            btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_font_size_small));
        }
    }

    public int getPendingReload() {
        return pendingReload;
    }


}
