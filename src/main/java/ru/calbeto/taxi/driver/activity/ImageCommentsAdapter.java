package ru.calbeto.taxi.driver.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ru.calbeto.event.ConfigMessage;
import ru.calbeto.event.MessageSender;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.utils.net.api.AppContextHolder;

/**
 * List adapter for ActivityImageWithComments that shows each picked image with an editable
 * comment, followed by one extra add row. items holds Maps with image and comment keys. The
 * attached listeners find their row from view ids and change items directly. selectedPosition
 * links a pick to its result: at -1 the next image is appended by addItem, and at an index
 * setSelectedImage replaces that item's image.
 */
class ImageCommentsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * A second activity reference. pickImage calls toggleBackgroundColor on it, while activity is
     * used for permissions, resources and dismissBlockingMessage.
     */
    private ActivityImageWithComments owner;
    final ActivityImageWithComments activity;

    /**
     * Each element is a Map holding image (a Bitmap) and comment (a String); listeners in this
     * package read and change it directly.
     */
    ArrayList items = new ArrayList();

    /**
     * Set to -1 when no item is being changed; otherwise the index whose image the next picked
     * image replaces.
     */
    public int selectedPosition = -1;

    public ImageCommentsAdapter(ActivityImageWithComments activity, ActivityImageWithComments owner) {
        this.activity = activity;
        this.inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.owner = owner;
    }

    @Override
    public int getCount() {
        // One more than the number of items, for the add row at the end; with 2 items the count is
        // 3 and position 2 is the add row.
        return items.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        if(position < items.size()) {
            return items.get(position);
        }
        // The add row has no item behind it.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the add row and type 0 an image item; reporting two view types keeps recycled
        // views within their own kind.
        if(position == items.size()) {
            return 1;
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Callers set selectedPosition before calling. If any of the storage or camera permissions is
     * missing, a permission request is sent instead, with ActivityImageWithComments as its payload
     * class. Only when all three are granted does owner.toggleBackgroundColor run.
     */
    void pickImage() {
        try {
            if(ActivityCompat.checkSelfPermission(
                    activity,
                    "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(
                            activity,
                            "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(
                            activity,
                            "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {

                ConfigMessage lrm = new ConfigMessage(AppContextHolder.nextRequestCode(), new String[] {
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.CAMERA" },
                        activity.getString(R.string.request_permission_for__storage_and_photo), new String[]{});

                lrm.payloadClass = ActivityImageWithComments.class;

                MessageSender.send(lrm);
            }
            else {
                owner.toggleBackgroundColor();
            }

        } catch (Exception e) {
            // Any failure is reported through ErrorReporter with a fixed message.
            ErrorReporter.logError("Не удалось получить снимок", e);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemViewHolder holder = null;

        int type = getItemViewType(position);

        Map item = null;
        // The add row has no item, and items.get at position items.size() would throw.
        if(type != 1) {
            item = (Map)items.get(position);
        }

        if(convertView == null) {
            switch (type) {
                case 0 : {
                    convertView = inflater.inflate(R.layout.image_with_comment_item, null);

                    holder = new ListItemViewHolder();

                    holder.icon = (ImageView)convertView.findViewById(R.id.id_iwc_image);

                    holder.label = (TextView)convertView.findViewById(R.id.id_iwc_comment);
                    // The focus listener gets the item bound at creation but writes by view id, so
                    // a recycled view still updates the row it currently shows.
                    holder.label.setOnFocusChangeListener(new CommentFocusListener(this, item));

                    holder.container = convertView.findViewById(R.id.id_iwc_btn_remove);
                    holder.container.setOnClickListener(new RemoveCommentClickListener(this));

                    holder.divider = (View) convertView.findViewById(R.id.id_iwc_btn_change);
                    holder.divider.setOnClickListener(new ChangeImageClickListener(this));

                    break;
                }
                case 1 : {
                    convertView = inflater.inflate(R.layout.button_app, null);

                    ((TextView)convertView).setText("Добавить");
                    convertView.setMinimumHeight(activity.getResources().getDimensionPixelSize(R.dimen.buttons_height));

                    convertView.setOnClickListener(new AddCommentClickListener(this));

                    break;
                }
            }

            // The add row stores a null tag, so when it is recycled holder is null again and the
            // item binding below is skipped.
            convertView.setTag(holder);
        }
        else {
            // This cast relies on every recycled type 0 view carrying a ListItemViewHolder tag,
            // which the separate view types ensure.
            holder = (ListItemViewHolder)convertView.getTag();
        }

        if(holder != null) {
            holder.icon.setImageBitmap((Bitmap)((Map)items.get(position)).get("image"));
            holder.label.setText((String)((Map)items.get(position)).get("comment"));
            // The position goes into the ids of the comment, remove and change views, which is how
            // their listeners find the item. It must be reset on every bind because recycled views
            // move between positions.
            holder.label.setId(position);
            holder.container.setId(position);
            holder.divider.setId(position);
        }

        return convertView;
    }

    /**
     * Nothing happens unless a valid item is selected, for example after that item was removed. On
     * success the selection is reset to -1.
     */
    public void setSelectedImage(Bitmap image) {
        if(selectedPosition >= 0 && selectedPosition < items.size()) {
            ((Map)items.get(selectedPosition)).put("image", image);
            selectedPosition = -1;
            notifyDataSetChanged();
        }
    }

    /**
     * Appends the item just before the add row and dismisses the activity's blocking message.
     */
    void addItem(Bitmap image, String comment) {
        Map imageRec = new HashMap();
        imageRec.put("image", image);
        imageRec.put("comment", comment);

        items.add(imageRec);

        notifyDataSetChanged();

        activity.dismissBlockingMessage();
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList getItems() {
        return items;
    }
}
