/*
 * Binds ScheduleResponse entries to schedule cards showing time, content, location and
 * participants. Location and participants come from the entry's getOther() key/value list, matched
 * by the keys "dia-diem" and "thanh-phan". Participant lists of three or more collapse to two
 * names and a "+N" counter until the entry's expand flag is toggled. That flag is stored on the
 * model, so it survives recycling. Delete and update taps forward the entry id to the Listener,
 * and delete is shown only where the creator id equals the current user's id.
 */
package vn.alleren.ioffice.schedule;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import vn.alleren.ioffice.App;
import vn.alleren.ioffice.R;
import vn.alleren.ioffice.util.DateUtils;

public class Adapter_Recycler_Schedule extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private Listener listener;
    private List<ScheduleResponse> data;
    private LayoutInflater mLayoutInflater;
    private String creator = "";

    public Adapter_Recycler_Schedule(Context context, List<ScheduleResponse> data, Listener listener) {
        this.context = context;
        this.data = data;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.listener = listener;

        // Read once at construction, so delete visibility follows the user who was current when
        // the adapter was built.
        this.creator = App.getInstance().dataManager.curUser.getId();
    }

    public void updateData(List<ScheduleResponse> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_lichcongtac, parent, false);
        return new Adapter_Recycler_Schedule.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ScheduleResponse model = data.get(position);
        ((ViewHolder) holder).lbl_time.setText(DateUtils.convertDateServer3(model.getTime().getFrom()));
        ((ViewHolder) holder).lbl_noidung.setText(model.getContent());
        ((ViewHolder) holder).lbl_diadiem.setText("");
        // getOther() must be non-null; an empty list skips the search and leaves the location
        // blank.
        if (model.getOther().size() > 0) {
            for (int i = 0; i < model.getOther().size(); i++) {
                // If several entries share this key, the last one wins.
                if (model.getOther().get(i).getKey().equals("dia-diem")) {
                    ((ViewHolder) holder).lbl_diadiem.setText(model.getOther().get(i).getValue());
                }
            }
        }
        ((ViewHolder) holder).lbl_thanhphan.setText("");
        ((ViewHolder) holder).lbl_n_more_user.setVisibility(View.GONE);
        ((ViewHolder) holder).btn_more_user.setVisibility(View.GONE);
        // Participant text and the counter and toggle views were reset just above, so an entry
        // without a "thanh-phan" key shows nothing and a recycled row loses its earlier state.
        if (model.getOther().size() > 0) {
            List<String> listThanhPhan = new ArrayList<String>();
            for (int i = 0; i < model.getOther().size(); i++) {
                if (model.getOther().get(i).getKey().equals("thanh-phan")) {
                    listThanhPhan.add(model.getOther().get(i).getValue());
                }
            }
            // Names are joined with <br/> and rendered through Html.fromHtml, so each appears on
            // its own line, and any markup inside a value is interpreted too.
            String tp = listThanhPhan.isEmpty() ? "" : listThanhPhan.get(0);
            // With one or two names, all of them are shown and the toggle stays hidden.
            if (listThanhPhan.size() < 3) {
                ((ViewHolder) holder).lbl_n_more_user.setVisibility(View.GONE);
                ((ViewHolder) holder).btn_more_user.setVisibility(View.GONE);
                for (int i = 1; i < listThanhPhan.size(); i++) {
                    tp += "<br/>" + listThanhPhan.get(i);
                }
            }else {
                ((ViewHolder) holder).lbl_n_more_user.setVisibility(View.VISIBLE);
                ((ViewHolder) holder).btn_more_user.setVisibility(View.VISIBLE);
                // Expanded: every name is listed and the toggle shows the up-arrow icon.
                if (model.getbExpand()) {
                    ((ViewHolder) holder).lbl_n_more_user.setVisibility(View.GONE);
                    ((ViewHolder) holder).btn_more_user.setImageDrawable(context.getDrawable(R.drawable.icon_tam_giac_up));
                    for (int i = 1; i < listThanhPhan.size(); i++) {
                        tp += "<br/>" + listThanhPhan.get(i);
                    }
                } else {
                    ((ViewHolder) holder).lbl_n_more_user.setVisibility(View.VISIBLE);
                    ((ViewHolder) holder).lbl_n_more_user.setText("+" + String.valueOf(listThanhPhan.size() - 2));
                    ((ViewHolder) holder).btn_more_user.setImageDrawable(context.getDrawable(R.drawable.icon_more_user));
                    // Collapsed: the first two names plus a counter for the rest, so five names
                    // show two names and "+3".
                    tp += "<br/>" + listThanhPhan.get(1);
                }
            }
            ((ViewHolder) holder).lbl_thanhphan.setText(Html.fromHtml(tp));
        }
        ((ViewHolder) holder).btn_more_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the model's own flag and rebinds only this row, which then takes the
                // expanded or collapsed branch above.
                model.toggleExpand();
                notifyItemChanged(position);
            }
        });

        ((ViewHolder) holder).btn_xoa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmdDelete(model.getId());
            }
        });

        ((ViewHolder) holder).btn_cap_nhat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmdUpdate(model.getId());
            }
        });

        // getCreator() must be non-null for every entry. Only delete depends on ownership; the
        // update button's visibility is left as the layout sets it.
        if(model.getCreator().getId().equals(creator)) {
            ((ViewHolder) holder).btn_xoa.setVisibility(View.VISIBLE);
        } else {
            ((ViewHolder) holder).btn_xoa.setVisibility(View.GONE);
        }

    }

    private void cmdDelete(String id) {
        if (listener != null) {
            listener.cmdDelete(id);
        }
    }

    private void cmdUpdate(String id) {
        if (listener != null) {
            listener.cmdUpdate(id);
        }
    }

    @Override
    public int getItemCount() {
        // Assumes a non-null list.
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView lbl_time, lbl_noidung, lbl_thanhphan, lbl_diadiem, lbl_n_more_user;
        ImageButton btn_cap_nhat, btn_xoa, btn_more_user;

        public ViewHolder(View itemView) {
            super(itemView);
            lbl_time = itemView.findViewById(R.id.lbl_time);
            lbl_noidung = itemView.findViewById(R.id.lbl_noidung);
            lbl_thanhphan = itemView.findViewById(R.id.lbl_thanhphan);
            lbl_n_more_user = itemView.findViewById(R.id.lbl_n_more_user);
            btn_more_user = itemView.findViewById(R.id.btn_more_user);
            lbl_diadiem = itemView.findViewById(R.id.lbl_diadiem);
            btn_cap_nhat = itemView.findViewById(R.id.btn_cap_nhat);
            btn_xoa = itemView.findViewById(R.id.btn_xoa);
        }
    }

    public interface Listener {
        void cmdUpdate(String id);

        void cmdDelete(String id);
    }
}
