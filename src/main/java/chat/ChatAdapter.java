/*
 * Binds a list of ChatMessage objects to a RecyclerView, choosing a sent or received item layout
 * by sender type and showing either the text or a file label for each message. Holders pass taps
 * to a MessageListener: the trash icon and long presses ask to delete, and a plain tap opens the
 * file URL when the message carries one. The adapter keeps its own list, which setMessages fills
 * and markSeenByIds changes in place, and getMessages exposes that same list for reading.
 */
package chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bravotro.base.activity.BaseActivity;
import app.chat.ChatMessage;

import com.bravotro.base.View.TextViewFontIcon;
import com.bravotro.base.View.TextViewSpecialPersianNumber;
import com.bravotro.gharzolhasaneh.android.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.MessageViewHolder> {

    private List<ChatMessage> messages;

    private BaseActivity activity;

    /**
     * Localized label shown in place of the content for file messages; it is read once in the
     * constructor.
     */
    private String fileLabel;

    private MessageListener listener;

    public ChatAdapter(BaseActivity activity, MessageListener listener) {
        this.activity = activity;

        this.listener = listener;

        fileLabel = activity.getString(R.string.string_chat_file);

        messages = new ArrayList<>();
    }


    public class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public TextViewSpecialPersianNumber titleView;

        public TextViewSpecialPersianNumber timeView;

        public TextViewFontIcon seenView;

        public TextViewFontIcon trashView;

        public TextViewFontIcon fileView;

        /**
         * Binding sets both hasFile and fileUrl, but fileUrl is not cleared for text messages, so
         * hasFile alone decides whether a tap opens a link.
         */
        public String fileUrl;

        public boolean hasFile;

        public String messageId;

        public int position;

        public MessageViewHolder(View itemView) {
            super(itemView);
            titleView = (TextViewSpecialPersianNumber) itemView.findViewById(R.id.title);
            timeView = (TextViewSpecialPersianNumber) itemView.findViewById(R.id.time);
            seenView = (TextViewFontIcon) itemView.findViewById(R.id.seen);
            trashView = (TextViewFontIcon) itemView.findViewById(R.id.trash);
            fileView = (TextViewFontIcon) itemView.findViewById(R.id.file);
            trashView.setOnClickListener(this);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The holder listens to both the trash icon and the whole item, so the view id tells
            // them apart; a tap elsewhere on a text message does nothing.
            if (v.getId() == R.id.trash) {
                listener.deleteMessage(messageId);

            } else if (hasFile) {
                listener.openLink(fileUrl);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // A long press asks to delete any message, even where the trash icon is hidden.
            // Returning true consumes it, so releasing the press does not also open a file.
            listener.deleteMessage(messageId);
            return true;
        }
    }

    /**
     * Callbacks for actions on a message item.
     */
    public interface MessageListener {

        /**
         * Called when the user opens a file.
         *
         * @param link URL of file
         */
        void openLink(String link);

        /**
         * Called when the user asks to delete a message
         *
         * @param messageId ID of the message to delete
         */
        void deleteMessage(String messageId);
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;

        // Matches getItemViewType: type 1 (any sender type other than 0) gets the receive layout,
        // and type 0 gets the send layout.
        if (viewType == 1) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.activity_chat_receive_item, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.activity_chat_send_item, parent, false);
        }
        return new MessageViewHolder(v);
    }

    /**
     * Marks the messages whose ids are in the array as seen.
     */
    public void markSeenByIds(JSONArray ids) {

        try {

            // Each id is compared with every message, ignoring case, and every match is marked and
            // refreshed, so a duplicate id just marks the same item again. Any exception stops the
            // remaining updates but keeps those already made.
            for (int i = 0; i < ids.length(); i++) {
                for (int j = 0; j < messages.size(); j++) {
                    if (!ids.getString(i).equalsIgnoreCase(messages.get(j).getId())) {
                        continue;
                    }
                    messages.get(j).markSeen();
                    this.notifyItemChanged(j);

                }
            }

        } catch (Exception e) {
        }

    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {

        if (messages.get(position).getSenderType() == 0) {
            return 0;
        }

        return 1;
    }

    /**
     * The items are copied into the adapter's own list, so later changes to the caller's list do
     * not show until setMessages is called again.
     */
    public void setMessages(List<ChatMessage> messages) {

        this.messages.clear();
        this.notifyDataSetChanged();

        this.messages.addAll(messages);

        this.notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy; changing it without a notify call leaves the shown items
     * stale.
     */
    public List<ChatMessage> getMessages() {
        return messages;
    }


    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {

        try {

            ChatMessage message = messages.get(position);

            holder.position = position;
            holder.messageId = message.getId();

            // Holders are reused, so the trash view, the file view and hasFile are reset on each
            // bind before this message's state is applied.
            holder.trashView.setVisibility(View.GONE);
            holder.fileView.setVisibility(View.GONE);
            holder.hasFile = false;

            // The trash icon is offered only on messages with sender type 0 that are not yet seen.
            if (messages.get(position).getSenderType() == 0 && !messages.get(position).isSeen()) {
                holder.trashView.setVisibility(View.VISIBLE);
            }

            // Content type 0 is plain text; any other type treats the content as the file URL.
            if (message.getContentType() == 0) {
                holder.titleView.setText(message.getContent());
            } else {

                holder.fileUrl = message.getContent();
                holder.hasFile = true;
                holder.titleView.setText(fileLabel);
                holder.fileView.setVisibility(View.VISIBLE);

            }

            // The seen icon is always visible; only its colour shows whether the message was seen.
            if (message.isSeen()) {
                holder.seenView.setTextColor(activity.getResources().getColor(R.color.colorSuccess));
            } else {
                holder.seenView.setTextColor(activity.getResources().getColor(R.color.colorGray));
            }

            holder.timeView.setText(message.getCreatedDate() + " " + message.getCreatedTime());
        } catch (Exception e) {
        }
    }
}
