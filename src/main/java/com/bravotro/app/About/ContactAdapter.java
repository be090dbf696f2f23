/*
 * Maps a list of contact items to RecyclerView rows, choosing a call or SMS layout per item and
 * forwarding row taps to a listener. getItemViewType turns each item's call flag into type 0 or 1,
 * and onCreateViewHolder inflates the matching layout. onBindViewHolder copies the flag and
 * position into the holder. The holder's click handler reads them to call dial or sendSms with
 * that item's number. The list is held by reference.
 */
package com.bravotro.app.About;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bravotro.gharzolhasaneh.android.R;

import contact.ContactItem;

import java.util.List;

public class ContactAdapter  extends RecyclerView.Adapter<ContactAdapter.ContactViewHolder> {
    private ContactActionListener listener;
    private List<ContactItem> contacts;

    public ContactAdapter(List<ContactItem> pcontacts, ContactActionListener listener) {
        this.listener = listener;
        contacts = pcontacts;
    }


    /**
     * Call items get type 0 and all others type 1. onCreateViewHolder branches on exactly these
     * values.
     */
    @Override
    public int getItemViewType(int position) {
        if(contacts.get(position).isCall())
            return 0;
        else
            return 1;
    }
    public interface ContactActionListener {
        void dial(String phoneNumber);
        void sendSms(String phoneNumber);
    }


    public class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Both fields are written in onBindViewHolder; until then they hold false and 0.
         */
        public boolean isCall;
        public int position;

        public  ContactViewHolder(View itemView) {
            super(itemView);

            // The whole row is the click target, so no child views are looked up.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(isCall) {
                // The number is read from the list at click time through the stored position, so
                // the list must still hold that index.
                listener.dial(contacts.get(position).getPhoneNumber());
            }
            else {
                listener.sendSms(contacts.get(position).getPhoneNumber());
            }

        }

    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }


    @Override
    public void onBindViewHolder(final ContactViewHolder holder, final int position) {
        // Any exception while binding is swallowed, and the holder keeps its previous values.
        try {
            holder.isCall = contacts.get(position).isCall();
            holder.position = position;
        } catch (Exception ex) {


        }
    }


    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 gets the call layout; every other value falls through to the SMS layout.
        if(viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.activity_contact_call_item, parent, false);
            return new ContactViewHolder(view);
        }
        else
        {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.activity_contact_sms_item, parent, false);
            return new ContactViewHolder(view);
        }
    }

}
