/*
 * List row for a rating, decoded from tagged sub-packets into score, time, order text, route and
 * comment, then bound to the score layout. The score picks one of five colours for its frame, and
 * the route and comment blocks are hidden when empty.
 */
package ru.calbeto.taxi.driver.ui;

import android.view.View;
import android.widget.TextView;

import ru.calbeto.packet2.PacketUtils;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.util.FormatUtils;

public class ScoreInfoItem extends PacketItem {
    /**
     * Filled by readField during the superclass constructor, so an initializer on any of these
     * fields would erase the parsed value.
     */
    public String comment;
    public String order;
    public int score;
    public String time;
    public String route;

    public ScoreInfoItem(byte[] result) {
        super(result);
    }

    /**
     * A missing target view is skipped, so the text is simply not shown.
     */
    private void setViewText(View view, int i, String value) {
        View view2 = view.findViewById(i);
        if (view2 != null) {
            ((TextView) view2).setText(value);
        }
    }

    @Override
    protected void readField(int fieldIndex, byte[] data) {
        // Each known tag overwrites its field, so a repeated tag keeps the last value; unknown
        // tags go to the base class for logging.
        switch (fieldIndex) {
            case 1:
                this.score = PacketUtils.readByte(data);
                return;
            case 2:
                this.time = PacketUtils.readString(data);
                return;
            case 3:
                this.order = PacketUtils.readString(data);
                return;
            case 4:
                this.route = PacketUtils.readString(data);
                return;
            case 5:
                this.comment = PacketUtils.readString(data);
                return;
            default:
                super.readField(fieldIndex, data);
                return;
        }
    }

    @Override
    public void bind(View view) {
        setViewText(view, R.id.tvOrder, this.order);
        setViewText(view, R.id.tvScore, this.score + "");
        View fScore = view.findViewById(R.id.fScore);
        // Scores outside 1 to 5 leave the colour at 0, and setBackgroundResource(0) removes the
        // background.
        int color = 0;
        if (this.score == 5) {
            color = R.color.color_score_5;
        } else if (this.score == 4) {
            color = R.color.color_score_4;
        } else if (this.score == 3) {
            color = R.color.color_score_3;
        } else if (this.score == 2) {
            color = R.color.color_score_2;
        } else if (this.score == 1) {
            color = R.color.color_score_1;
        }
        fScore.setBackgroundResource(color);
        setViewText(view, R.id.tvTime, this.time);
        // An empty route hides its whole block rather than showing a blank line; the comment block
        // follows the same rule.
        if (FormatUtils.isEmptyString(this.route)) {
            view.findViewById(R.id.llRoute).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.llRoute).setVisibility(View.VISIBLE);
            setViewText(view, R.id.tvRoute, this.route);
        }
        if (FormatUtils.isEmptyString(this.comment)) {
            view.findViewById(R.id.llComment).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.llComment).setVisibility(View.VISIBLE);
            setViewText(view, R.id.tvComment, this.comment);
        }
    }

    @Override
    public int getViewType() {
        return 2;
    }

    @Override
    public int getLayout() {
        return R.layout.list_item_score_info;
    }
}
