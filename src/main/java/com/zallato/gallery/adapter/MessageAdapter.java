/*
 * Shows a list of UserMessage rows: each row gets its time stamp and, depending on its op code, a
 * message text and either an operation button or a result label. Row views are recycled through a
 * ViewHolder kept as the view's tag. Each bind puts the current UserMessage on the button's tag,
 * so the single shared click listener passes a button from which the receiver can read that
 * message through getTag(). A click hides the button on screen, and the next bind of that row sets
 * its visibility again. The list is held by reference, so the row count always follows its current
 * size.
 */
package com.zallato.gallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zallato.gallery.R;
import com.zallato.gallery.entity.UserMessage;

import java.util.List;

public class MessageAdapter extends BaseAdapter {
    private static final String TAG = MessageAdapter.class.getSimpleName() + ":";
    private LayoutInflater inflater;
    private List<UserMessage> messages;
    private Context context;
    private int flags;
    /**
     * Null until setOperationListener is called; clicks then only hide the button.
     */
    private OnOperationClickListener listener;
    // 操作事件监听者
    View.OnClickListener operationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onOperationClick(v);
            }
            // 消除Button
            v.setVisibility(View.GONE);
        }
    };

    public MessageAdapter(Context c , LayoutInflater inflater, List<UserMessage> messages) {
        // Uses flags 0.
        this(c, inflater, messages , 0);
    }

    public MessageAdapter(Context c , LayoutInflater inflater,
                          List<UserMessage> messages , int flags) {
        context = c;
        this.inflater = inflater;
        this.messages = messages;
        this.flags = flags;
    }

    @Override
    public int getCount() {
        // messages must not be null; getCount and getItem read it directly.
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it does not follow a message if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position , View convertView , ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_message, null);
            holder = new ViewHolder();
            holder.operationButton = (Button) convertView
                    .findViewById(R.id.operation);
            holder.messageText = (TextView) convertView
                    .findViewById(R.id.message);
            holder.timeText = (TextView) convertView.findViewById(R.id.time);
            holder.resultText = (TextView) convertView
                    .findViewById(R.id.result);
            // Attached once when the row is inflated; recycled rows keep the same listener.
            holder.operationButton.setOnClickListener(operationClickListener);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UserMessage userMessage = messages.get(position);
        // Refreshed on every bind so that a click on a recycled button refers to the message now
        // shown in that row.
        holder.operationButton.setTag(userMessage);
        
        holder.timeText.setText(userMessage.getStamp());
        // Each case sets the visibility of both the result label and the button, which undoes a
        // button hidden by an earlier click on a recycled row. Op values other than these four
        // clear the message text and hide both.
        switch (userMessage.getOp()) {
            // Ops 1003 and 1007 show the button with invitation text, naming the user, and for
            // 1007 also the group. Ops 1004 and 1008 show a result label and name only the group.
            // For example, op 1004 gives message_friend_approve in the label and hides the button.
            case 1003:
                holder.resultText.setVisibility(View.GONE);
                holder.operationButton.setVisibility(View.VISIBLE);
                holder.messageText.setText(context.getString(R.string.message_friend_invited,
                        userMessage.getUsername()));
                break;
            case 1004:
                holder.resultText.setText(R.string.message_friend_approve);
                holder.resultText.setVisibility(View.VISIBLE);
                holder.operationButton.setVisibility(View.GONE);
                holder.messageText.setText(context.getString(R.string.message_friend_invite,
                        userMessage.getGroup_name()));
                break;
            case 1007:
                holder.resultText.setVisibility(View.GONE);
                holder.operationButton.setVisibility(View.VISIBLE);
                holder.messageText.setText(context.getString(R.string.message_user_device_invited,
                        userMessage.getUsername(),userMessage.getGroup_name()));
                break;
            case 1008:
                holder.resultText.setText(R.string.message_circle_approve);
                holder.resultText.setVisibility(View.VISIBLE);
                holder.operationButton.setVisibility(View.GONE);
                holder.messageText.setText(context.getString(R.string.message_user_device_invite,userMessage.getGroup_name()));
                break;
            default:
                holder.resultText.setVisibility(View.GONE);
                holder.operationButton.setVisibility(View.GONE);
                holder.messageText.setText("");
                break;
        }
        return convertView;
    }

    /**
     * Receives the clicked button; the message for that row is on its tag.
     */
    public interface OnOperationClickListener {
        public void onOperationClick(View view);
    }

    /**
     * 设置Listener
     * 
     * @param listener
     */
    public void setOperationListener(OnOperationClickListener listener) {
        this.listener = listener;
    }

    public final class ViewHolder {
        public Button operationButton;
        public TextView messageText;
        public TextView timeText;
        public TextView resultText;
    }
}
