/*
 * Binds a contact list to a RecyclerView with one header row followed by one row per user, so
 * adapter position p shows list element p - 1 and the item count is the list size plus one. The
 * header shows a title from the caller. Each contact row fills its text fields, loads an avatar
 * with Picasso and can open a details panel. Only one row is open at a time: currentPosition holds
 * its adapter position, the row's button calls toogleItem, and that call rebinds every row so the
 * old one closes and the new one opens. updateData swaps the list and the title together.
 */
package vn.alleren.ioffice.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import vn.alleren.ioffice.R;
import vn.alleren.ioffice.contants.Gender;
import vn.alleren.ioffice.contants.Link;
import vn.alleren.ioffice.models.UserModel;
import vn.alleren.ioffice.util.DateUtils;

public class Adapter_Recycler_Contact extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = Adapter_Recycler_Contact.class.getSimpleName();

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    /**
     * Held by reference, not copied, so rows the caller adds to its own list show up here after
     * the next notify call, such as the one in updateData.
     */
    private List<UserModel> mDatas;
    private String mStrHeader;
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    /**
     * Adapter position of the open row, counting the header as position 0; -1 means no row is
     * open.
     */
    private int currentPosition = -1;

    public Adapter_Recycler_Contact(Context context, List<UserModel> items, String title) {
        this.mContext = context;
        this.mDatas = items;
        this.mLayoutInflater = LayoutInflater.from(mContext);
        this.mStrHeader = title;
    }

    public void updateData(List<UserModel> items, String title) {
        this.mDatas = items;
        this.mStrHeader = title;
        // Rebinds every row. currentPosition is not reset here, so after new data the same slot
        // stays open on whichever contact now sits at that position.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        if (viewType == TYPE_HEADER) {
            View v = mLayoutInflater.inflate(R.layout.item_danhba_header, parent, false);
            viewHolder = new HeaderViewHolder(v);
        } else if (viewType == TYPE_ITEM) {
            View v = mLayoutInflater.inflate(R.layout.item_danhba, parent, false);
            viewHolder = new ItemViewHolder(v);
        } else {
            // getItemViewType only yields the two known types, so this branch is reached only if
            // that method starts returning others.
            throw new RuntimeException("No match for " + viewType + ".");
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder)holder).headerTitle.setText(mStrHeader);
        } else if (holder instanceof ItemViewHolder) {

            // Subtract one for the header row: position 1 binds the first user, position 2 the
            // second.
            final UserModel obj = mDatas.get(position -1);
            ItemViewHolder vh = (ItemViewHolder)holder;

            vh.contact_user_name.setText(obj.getFullname());
            if (obj.getPosition() != null) {
                vh.contact_user_position.setText(obj.getPosition());
            } else {
                // The same placeholder text fills every field that has no value; here the position
                // is null.
                vh.contact_user_position.setText("Chưa cập nhật");
            }
            if (obj.getPhoneNumber() != null && !obj.getPhoneNumber().isEmpty()) {
                // Only the first phone number of the list is shown, and the email below works the
                // same way; a null or empty list both fall back to the placeholder.
                vh.contact_user_phone.setText(obj.getPhoneNumber().get(0));
            } else {
                vh.contact_user_phone.setText("Chưa cập nhật");
            }
            if (obj.getEmail() != null && !obj.getEmail().isEmpty()) {
                vh.contact_user_email.setText(obj.getEmail().get(0));
            } else {
                vh.contact_user_email.setText("Chưa cập nhật");
            }
            if (obj.getBirthday() != null && !obj.getBirthday().isEmpty()) {
                // The birthday string is reformatted by DateUtils.convertDateServer; an empty
                // string counts as missing, the same as null.
                vh.contact_user_birthday.setText(DateUtils.convertDateServer(obj.getBirthday()));
            } else {
                vh.contact_user_birthday.setText("Chưa cập nhật");
            }
            // The gender value goes straight to Gender.converString, which does any handling of
            // missing values itself.
            vh.contact_user_gender.setText(Gender.converString(obj.getGender()));
            // With no avatar id the stock picture is shown, and a load still pending for the
            // holder's previous contact is cancelled so it cannot land here.
            if (obj.getAvatarId() != null && !obj.getAvatarId().isEmpty()) {
                Picasso.get().load(Link.getLinkFile(obj.getAvatarId())).into(vh.contact_user_img);
            } else {
                Picasso.get().cancelRequest(vh.contact_user_img);
                vh.contact_user_img.setImageResource(R.drawable.user_sample);
            }

            /* Item dropdown toogle */
            if (currentPosition == position) {
                // Because toogleItem rebinds all rows, this slide-down animation plays on the open
                // row every time it is bound, not only when it first opens.
                Animation slideDown = AnimationUtils.loadAnimation(mContext, R.anim.slide_down);
                vh.linearLayout.setVisibility(View.VISIBLE);
                vh.linearLayout.startAnimation(slideDown);
                // The down icon marks the open row and the right icon marks a closed one, so the
                // icon always matches the panel's visibility.
                vh.contact_user_button.setImageDrawable(mContext.getDrawable(R.drawable.icon_down));
            } else {
                vh.contact_user_button.setImageDrawable(mContext.getDrawable(R.drawable.icon_right));
                vh.linearLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Tapping the open row closes it by setting -1, and tapping any other row moves the open slot
     * there. The argument is the holder's layout position, which counts the header, so it matches
     * the position that onBindViewHolder compares. Example: with row 3 open, toogleItem(3) gives
     * -1 and toogleItem(5) gives 5.
     */
    public void toogleItem(int currentPosition) {
        if (currentPosition == this.currentPosition) {
            this.currentPosition = -1;
        } else {
            this.currentPosition = currentPosition;
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position)) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // Plus one for the header, which is shown even when the list is empty.
        return mDatas.size() + 1;
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView headerTitle;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerTitle = itemView.findViewById(R.id.lbl_header);
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView contact_user_name, contact_user_position, contact_user_phone, contact_user_email, contact_user_birthday, contact_user_gender;
        private CircleImageView contact_user_img;
        private ImageButton contact_user_button;
        private LinearLayout linearLayout;

        public ItemViewHolder(View itemView) {
            super(itemView);
            contact_user_name = itemView.findViewById(R.id.contact_user_name);
            contact_user_position = itemView.findViewById(R.id.contact_user_position);
            contact_user_phone = itemView.findViewById(R.id.contact_user_phone);
            contact_user_email = itemView.findViewById(R.id.contact_user_email);
            contact_user_birthday = itemView.findViewById(R.id.contact_user_birthday);
            contact_user_gender = itemView.findViewById(R.id.contact_user_gender);
            contact_user_img = itemView.findViewById(R.id.contact_user_img);
            linearLayout = itemView.findViewById(R.id.linearLayout);
            contact_user_button = itemView.findViewById(R.id.contact_user_button);

            // The listener field's initializer runs before this constructor body, so the field is
            // already set here. It reads the holder's position at click time, so it stays correct
            // after the holder is reused for another row.
            contact_user_button.setOnClickListener(listener);
        }

        private View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toogleItem(getLayoutPosition());
            }
        };
    }

    /**
     * Only position 0 is the header, and every other position is a contact.
     */
    private boolean isPositionHeader(int position) {
        return position == 0;
    }
}
