/*
 * Builds a roster widget for one team, grouped by player role. update() buckets the response's
 * players by role name, keeping roles in the order they are first met. constructStats() then adds,
 * for each role, a blue header label followed by a TableLayout, and appends a DescriptionView at
 * the very end. The table template chooses which stat columns the header and rows get, so both
 * must use the same value. A click on a player row reaches the registered listener through a weak
 * reference, using the PlayerSpec stored as the row's tag.
 */
package air.ru.sportbox.sportboxmobile.ui.widgets;

import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.dao.Player;
import air.ru.sportbox.sportboxmobile.dao.PlayerInTeam;
import air.ru.sportbox.sportboxmobile.dao.PlayerSpec;
import air.ru.sportbox.sportboxmobile.dao.Team;
import air.ru.sportbox.sportboxmobile.dao.TeamResponse;
import air.ru.sportbox.sportboxmobile.utils.ParticipantsUtils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class TeamTable extends LinearLayout implements View.OnClickListener {

    /**
     * Text colours resolved once in init() so row building does not look them up per cell.
     */
    private int mColorDarkGray;
    private int mColorGray;
    private int mColorLightGray;
    private int mColorBlue;
    private int mColorWhite;

    private TeamResponse mData;

    /**
     * Pixel paddings converted from dp in init(); they are shared by every cell and table.
     */
    private int mTopPadding;
    private int mBottomTablePadding;
    private int mLeftPadding;
    /**
     * Players grouped by role name; mRoles holds the same keys in first-seen order, because
     * HashMap iteration order is unspecified and the sections must follow the input order.
     */
    private HashMap<String, ArrayList<PlayerSpec>> mPlayersByRole;
    private ArrayList<String> mRoles;

    /**
     * Negative template codes passed to DescriptionView; they are separate from the tableTemplate
     * values that update() receives.
     */
    public final static int FOOTBALL_TEMPLATE = -2;
    public final static int HOCKEY_TEMPLATE = -1;

    private Context mContext;

    /**
     * Held weakly, so this view does not keep the listener alive; once the listener is collected,
     * clicks are silently ignored.
     */
    private WeakReference<OnPlayerClickedListener> mRefListener;

    public interface OnPlayerClickedListener {
        void onPlayerClicked(PlayerSpec player);
    }

    /**
     * Replaces any earlier listener; only one can be registered at a time.
     */
    public void setOnPlayerClickedListener(OnPlayerClickedListener listener) {
        mRefListener = new WeakReference<TeamTable.OnPlayerClickedListener>(listener);
    }

    public TeamTable(Context context) {
        super(context);
        init(context);
    }

    public TeamTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Shared by both constructors; update() depends on the colours, context and paddings set here.
     */
    private void init(Context context) {
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);

        Resources r = getResources();
        mColorDarkGray = r.getColor(R.color.grey_darkest);
        mColorGray = r.getColor(R.color.grey_dark);
        mColorLightGray = r.getColor(R.color.grey_light);
        mColorBlue = r.getColor(R.color.blue);
        mColorWhite = r.getColor(android.R.color.white);

        // applyDimension scales dp by the display density and the cast truncates; for example 3 dp
        // at density 1.5 gives 4.5, stored as 4 px.
        mTopPadding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 3,
                r.getDisplayMetrics());
        mLeftPadding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 5,
                r.getDisplayMetrics());

        mBottomTablePadding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10,
                r.getDisplayMetrics());
    }

    /**
     * Rebuilds the whole widget from scratch, and data and its team must be non-null.
     * tableTemplate 2 selects the five-stat-column layout; any other value selects the
     * four-column one.
     */
    public void update(TeamResponse data, int tableTemplate) {
        // Clears the previous sections so that repeated update() calls replace the content instead
        // of stacking it.
        removeAllViews();

        mData = data;

        Team team = mData.getTeam();
        // Player details are looked up by id and paired with each team entry when its PlayerSpec
        // is built.
        HashMap<String, Player> players = mData.getPlayers();
        mRoles = new ArrayList<String>();
        mPlayersByRole = new HashMap<String, ArrayList<PlayerSpec>>();
        PlayerInTeam[] playersInTeam = team.getPlayers();
        PlayerInTeam playerInTeam;
        String role;
        // Single pass that groups players. Team entries with roles A, B, A give mRoles [A, B],
        // with two specs under A and one under B, each in input order.
        for (int i = 0; i < playersInTeam.length; i++) {
            playerInTeam = playersInTeam[i];
            role = playerInTeam.getRoleName();
            if (!mRoles.contains(role)) {
                mRoles.add(role);
                mPlayersByRole.put(role, new ArrayList<PlayerSpec>());
            }
            mPlayersByRole.get(role).add(
                    PlayerSpec.from(playerInTeam, players.get(playerInTeam.getPlayerId())));
        }

        // Fresh collections are built above on every call, so no grouping from a previous team
        // carries over.
        constructStats(tableTemplate);
    }

    /**
     * Views are added in call order, so the widget reads top to bottom as header, table, header,
     * table and so on, with the description last.
     */
    private void constructStats(int tableTemplate) {
        TextView header;

        for (String role : mRoles) {
            header = new TextView(getContext());
            // The same 5 dp as mLeftPadding, recomputed here for each header.
            int padding = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 5,
                    getResources().getDisplayMetrics());
            header.setPadding(padding, 0, padding, 0);
            header.setLayoutParams(new LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            header.setText(role);
            header.setTextColor(getContext().getResources().getColor(android.R.color.white));
            header.setBackgroundResource(R.color.blue);
            addView(header);
            constructTable(mPlayersByRole.get(role), tableTemplate);
        }
        constructDescription(tableTemplate);
    }

    /**
     * One table per role: a header row, then one row per player. The 10 dp bottom padding
     * separates this role from the next header.
     */
    private void constructTable(ArrayList<PlayerSpec> playerSpecs, int tableTemplate) {
        TableLayout table = new TableLayout(getContext());
        table.setPadding(0, 0, 0, mBottomTablePadding);
        table.addView(constructTableHeader(tableTemplate));
        for (int i = 0; i < playerSpecs.size(); i++) {
            PlayerSpec playerSpec = playerSpecs.get(i);
            // Rows at indexes 0, 2, 4 and so on are passed true and get the light grey stripe.
            table.addView(constructTableRow(playerSpec, i % 2 == 0, tableTemplate));
        }

        // Column 2 is the name (0 is the number, 1 the flag). Stretching gives it the spare width,
        // and shrinking lets it give width back when the stat columns do not fit.
        table.setColumnStretchable(COLUMN_INDEX_NAME, true);
        table.setColumnShrinkable(COLUMN_INDEX_NAME, true);

        addView(table);
    }

    /**
     * Must match the position at which constructTableRow and constructTableHeader add the name
     * cell.
     */
    private static final int COLUMN_INDEX_NAME = 2;

    /**
     * Cells must be added in the same order and number as in constructTableHeader for the same
     * template, or the values will sit under the wrong column titles.
     */
    private View constructTableRow(PlayerSpec playerSpec, boolean isOdd, int tableTemplate) {
        TableRow tr = new TableRow(mContext);
        tr.setGravity(Gravity.CENTER_VERTICAL);

        tr.addView(getTextView(ParticipantsUtils.getNumber(playerSpec), mColorDarkGray));

        ImageView flag = new ImageView(mContext);
        // Picasso loads the flag asynchronously and shows the placeholder until the image arrives.
        Picasso.with(mContext).load(playerSpec.getFlagUrl())
                .placeholder(R.drawable.placeholder_load_image).priority(Picasso.Priority.NORMAL)
                .into(flag);
        tr.addView(flag);

        TextView name = getTextView(ParticipantsUtils.getName(playerSpec), mColorDarkGray);
        name.setGravity(Gravity.LEFT);
        tr.addView(name);

        // Template 2 gives five stat cells; any other value gives four, matching the header.
        if (tableTemplate == 2) {
            tr.addView(getTextView(ParticipantsUtils.getMatches(playerSpec), mColorGray));
            tr.addView(getTextView(ParticipantsUtils.getScoredHockey(playerSpec), mColorGray));
            tr.addView(getTextView(ParticipantsUtils.getPasses(playerSpec), mColorGray));
            tr.addView(getTextView(ParticipantsUtils.getMissedHockey(playerSpec), mColorGray));
            tr.addView(getTextView(ParticipantsUtils.getPenaltyTimeSum(playerSpec), mColorGray));
        } else {
            tr.addView(getTextView(ParticipantsUtils.getMatches(playerSpec), mColorGray));
            tr.addView(getTextView(ParticipantsUtils.getScoredFootball(playerSpec), mColorGray));
            tr.addView(getTextView(ParticipantsUtils.getMissedFootball(playerSpec), mColorGray));
            tr.addView(getTextView(ParticipantsUtils.getCards(playerSpec), mColorGray));
        }

        if (isOdd) {
            tr.setBackgroundColor(mColorLightGray);
        }

        // The tag carries the PlayerSpec that onClick hands to the listener.
        tr.setClickable(true);
        tr.setOnClickListener(this);

        tr.setTag(playerSpec);

        return tr;
    }

    /**
     * The header row gets no click listener, so it never reaches onClick.
     */
    private View constructTableHeader(int tableTemplate) {
        TableRow tr = new TableRow(mContext);

        tr.addView(getTextView("#", mColorBlue));
        // A blank title that keeps the flag column aligned.
        tr.addView(getTextView("   ", mColorBlue));

        TextView name = getTextView("\u0418\u0433\u0440\u043e\u043a", mColorBlue);
        name.setGravity(Gravity.LEFT);
        // A long name title is cut with an ellipsis at its end.
        name.setEllipsize(TextUtils.TruncateAt.END);
        tr.addView(name);

        if (tableTemplate == 2) {
            tr.addView(getTextView("\u041c", mColorBlue));
            tr.addView(getTextView("\u0413", mColorBlue));
            tr.addView(getTextView("\u041f", mColorBlue));
            tr.addView(getTextView("\u041f\u0440", mColorBlue));
            tr.addView(getTextView("\u0428", mColorBlue));
        } else {
            tr.addView(getTextView("\u041c", mColorBlue));
            tr.addView(getTextView("\u0417(\u0417\u041f)", mColorBlue));
            tr.addView(getTextView("\u041f(\u041f\u041f)", mColorBlue));
            tr.addView(getTextView("\u041f\u0440/\u0423", mColorBlue));
        }

        tr.setBackgroundResource(R.drawable.table_header_background);

        return tr;
    }

    /**
     * Shared factory for every cell: centred text in the given colour, with 5 dp of padding at the
     * sides and 3 dp above and below.
     */
    private TextView getTextView(CharSequence text, int textColour) {
        TextView tv = new TextView(mContext);
        tv.setText(text);
        tv.setTextColor(textColour);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(mLeftPadding, mTopPadding, mLeftPadding, mTopPadding);
        return tv;
    }

    /**
     * A value of 1 selects FOOTBALL_TEMPLATE; every other value, including 2, selects
     * HOCKEY_TEMPLATE.
     */
    private void constructDescription(int tournamentTableTemplate) {
        DescriptionView desc = new DescriptionView(mContext);
        if (tournamentTableTemplate == 1) {
            desc.setTableTemplate(FOOTBALL_TEMPLATE);
        } else {
            desc.setTableTemplate(HOCKEY_TEMPLATE);
        }

        addView(desc);
    }

    @Override
    public void onClick(View view) {
        // Only TableRow views are handled, since those carry a PlayerSpec tag.
        if (!(view instanceof TableRow)) {
            return;
        }
        // Both the reference and the listener it points to may be null: the first if no listener
        // was ever set, the second once it has been collected.
        if (mRefListener != null) {
            OnPlayerClickedListener listener = mRefListener.get();
            if (listener != null) {
                listener.onPlayerClicked((PlayerSpec) view.getTag());
            }
        }
    }

}
