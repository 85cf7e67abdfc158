/*
 * Builds a tournament standings widget. It has three tab buttons (overall, home, away) above a
 * content area, and the content is rebuilt from scratch on each change. update stores the
 * tournament and calls reconstructTable. That method highlights the selected tab, clears the
 * content and picks a layout from the tournament's template code: one table, one table per group
 * (with a games calendar for TEMPLATE2), or hiding the whole widget. Tab clicks change mTableState
 * and rebuild. Clicks on table rows and games go to a listener held through a weak reference.
 */
package air.ru.sportbox.sportboxmobile.ui.widgets;

import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.dao.Game;
import air.ru.sportbox.sportboxmobile.dao.GameSpec;
import air.ru.sportbox.sportboxmobile.dao.Group;
import air.ru.sportbox.sportboxmobile.dao.Participant;
import air.ru.sportbox.sportboxmobile.dao.ParticipantSpec;
import air.ru.sportbox.sportboxmobile.dao.Total;
import air.ru.sportbox.sportboxmobile.dao.Tournament;
import air.ru.sportbox.sportboxmobile.dao.Tournaments;
import air.ru.sportbox.sportboxmobile.utils.GameUtils;
import air.ru.sportbox.sportboxmobile.utils.ParticipantsUtils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TournamentTable extends LinearLayout implements View.OnClickListener, GamesList.OnGamesListClickListener {

	/**
	 * Compared with the tournament's template code in reconstructTable. TEMPLATE2 and TEMPLATE3
	 * share the grouped layout, and only TEMPLATE2 adds per-group calendars. TEMPLATE4 and any
	 * unknown code hide the widget.
	 */
	public static final int TEMPLATE1 = 1;
	public static final int TEMPLATE2 = 2;
	public static final int TEMPLATE3 = 3;
	public static final int TEMPLATE4 = 4;
	
	/**
	 * Compared with the table-fields-set code given to the header and row builders. Only
	 * OVERTIME_TEMPLATE changes the columns; any other value gets the regular layout.
	 */
	public static final int REGULAR_TEMPLATE = 1;
	public static final int OVERTIME_TEMPLATE = 2;
	
	private Button mTotal;
	private Button mHome;
	private Button mGuest;
	private LinearLayout mContent;
	private Tournaments mTournament;
	private Context mContext;
	/**
	 * Starts at TOTAL, so the first build shows overall figures. It is not reset by update, so a
	 * newly supplied tournament keeps the tab the user last picked.
	 */
	private TournamentTableState mTableState = TournamentTableState.TOTAL;
	/**
	 * Held weakly, so this widget does not keep the listener alive. Once it is collected, row and
	 * game clicks are silently dropped.
	 */
	private WeakReference<ParticipantClickListener> mListener;
	
	private int mColorDarkGray;
	private int mColorGray;
	private int mColorLightGray;
	private int mColorBlue;
	private int mColorWhite;
	private int mTopPadding;
	private int mBottomTablePadding;
	private int mLeftPadding;
	
	public interface ParticipantClickListener
	{
		void onParticipantClick(String id);
		void onGameClick(String gameID);
	}
	
	public TournamentTable(Context context) {
		super(context);
		init(context);
	}

    public TournamentTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Both constructors call this before anything else. Inflating into this view is what lets
     * findViewById locate the buttons and the content area. The dp sizes are converted to pixels
     * once: for example, 5dp becomes 10px at a display density of 2.
     */
    private void init(Context c) {
        inflate(c, R.layout.tournament_table, this);
        mTotal = (Button) findViewById(R.id.total);
        mTotal.setOnClickListener(this);
        mHome = (Button) findViewById(R.id.at_home);
        mHome.setOnClickListener(this);
        mGuest = (Button) findViewById(R.id.guest);
        mGuest.setOnClickListener(this);
        mContent = (LinearLayout) findViewById(R.id.content);
        mContext = c;
        
        Resources r = getResources();
        mColorDarkGray = r.getColor(R.color.grey_darkest);
        mColorGray = r.getColor(R.color.grey_dark);
        mColorLightGray = r.getColor(R.color.grey_light);
        mColorBlue = r.getColor(R.color.blue);
        mColorWhite = r.getColor(android.R.color.white);
        
        mTopPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, r.getDisplayMetrics());
        mLeftPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics());
        mBottomTablePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics());
    }
    
    /**
     * A null tournament is accepted; the content is cleared but the widget's visibility is left as
     * it was.
     */
    public void update(Tournaments tournament) {
    	mTournament = tournament;
    	reconstructTable();
    }

	private void reconstructTable() {
		
        // Exactly one of the three buttons gets the blue background with white text, and the other
        // two are shown inverted.
        switch(mTableState)
        {
        case TOTAL:
       	 	mTotal.setTextColor(mColorWhite);
       	 	mTotal.setBackgroundColor(mColorBlue);
       	 	mHome.setBackgroundColor(mColorWhite);
       	 	mHome.setTextColor(mColorBlue);
       	 	mGuest.setBackgroundColor(mColorWhite);
       	 	mGuest.setTextColor(mColorBlue);
            break;
        case HOME:
       	 	mTotal.setBackgroundColor(mColorWhite);
   	 		mTotal.setTextColor(mColorBlue);
   	 		mHome.setBackgroundColor(mColorBlue);
   	 		mHome.setTextColor(mColorWhite);
   	 		mGuest.setBackgroundColor(mColorWhite);
   	 		mGuest.setTextColor(mColorBlue);
       	 	break;
        case GUEST:
       	 	mTotal.setBackgroundColor(mColorWhite);
   	 		mTotal.setTextColor(mColorBlue);
   	 		mHome.setBackgroundColor(mColorWhite);
   	 		mHome.setTextColor(mColorBlue);
   	 		mGuest.setBackgroundColor(mColorBlue);
   	 		mGuest.setTextColor(mColorWhite);
       	 	break;
        }
		
		// Always clear before rebuilding, because every build step appends to mContent. If the
		// tournament is null or not given yet, the content is left empty and visibility is not
		// changed.
		mContent.removeAllViews();
		Tournament t = mTournament != null ? mTournament.getTournament() : null;
		if (t != null) {
			switch (t.getTemplateCode()) {
				case TEMPLATE1:
					constructTemplate1(t);
					break;
				case TEMPLATE2:
				case TEMPLATE3:
					final List<Group> groups = t.getGroups();
					// Groups are drawn unless the list is null or consists of a single null entry,
					// which is the "one group" marker. A null mixed in with real groups still
					// passes here and is skipped later in constructSections.
					if ( (groups != null) && ((groups.size() != 1) || (groups.get(0) != null) )) {
						constructTemplate2(t, groups);
					} else {
						setVisibility(GONE);
					}
					break;
				case TEMPLATE4:
					setVisibility(GONE);
					break;
				default:
					setVisibility(GONE);
			}
		}
	}

	private void constructTemplate1(Tournament t) {
		// Each participant's team is looked up in getTeams by its team id boxed as an Integer. The
		// name is read directly from the result, so every participant needs a matching team entry.
		Participant[] ps = t.getParticipants();
		List<ParticipantSpec> participantSpecs = new ArrayList<ParticipantSpec>();
		for (int i = 0; i < ps.length; ++i) {
			Participant p = ps[i];
			participantSpecs.add(new ParticipantSpec(
					p.getTeamId(), 
					mTournament.getTeams().get(Integer.valueOf(p.getTeamId())).getName(), 
					p.getStats().getTotal()));
		}
		constructTable(participantSpecs, t.getTournamentTableFieldsSetCode());
		constructDescription(t.getTournamentTableFieldsSetCode());
		setVisibility(VISIBLE);
	}
    
    private void constructTemplate2(Tournament t, List<Group> groups) {
    	Participant[] ps = t.getParticipants();
    	// Maps each group id to the participants that have stats for that group. A participant
    	// with stats in two groups appears in both lists, each time with that group's Total. Ids
    	// that match no Group are collected but never drawn.
    	Map<String, List<ParticipantSpec>> participants = new HashMap<String, List<ParticipantSpec>>();
    	for (int i = 0; i < ps.length; ++i) {
    		Participant p = ps[i];
    		Map<String, Total> groupStats = p.getStats().getGroups();
    		if (groupStats != null) {
	    		Set<String> groupIds = groupStats.keySet();
	    		for (String s : groupIds) {
	    			Total total = groupStats.get(s);
	    			if (!participants.keySet().contains(s)) {
	    				participants.put(s, new ArrayList<ParticipantSpec>());
	    			}
	    			participants.get(s).add(new ParticipantSpec(
	    					p.getTeamId(), 
	    					mTournament.getTeams().get(Integer.valueOf(p.getTeamId())).getName(), 
	    					total));
	    		}
    		}
    	}
    	
    	// The legend is added once, after all group sections, so it sits at the bottom of the
    	// content.
    	constructSections(groups, participants, t.getTournamentTableFieldsSetCode());
    	constructDescription(t.getTournamentTableFieldsSetCode());
    	setVisibility(VISIBLE);
    }

	/**
	 * For each non-null group this appends a blue title, then its table, then (for TEMPLATE2 only)
	 * its calendar. Order matters because every step appends to mContent.
	 */
	private void constructSections(List<Group> sections, Map<String, List<ParticipantSpec>> participants, int tableTemplate) {
        for (Group section: sections)
        {
        	// flag of "one group" template. first (and single) item in list will be null
        	if (section != null) {
	            TextView header = new TextView(mContext);
	            header.setPadding(mLeftPadding, 0, mLeftPadding, 0);
	            header.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT,
	                    LinearLayout.LayoutParams.WRAP_CONTENT));
	            header.setText(section.getTitle());
	            header.setTextColor(mContext.getResources().getColor(android.R.color.white));
	            header.setBackgroundResource(R.color.blue);
	            
	            mContent.addView(header);
	            constructTable(participants.get(section.getId()), tableTemplate);
	            if (mTournament.getTournament().getTemplateCode() == TEMPLATE2) {
	            	constructCalendar(section);
	            }
        	}
        }
    }
	
	/**
	 * Games are matched to the group by title equality with getGameGroupTitle, not by id. They are
	 * sorted with GamesComparator before being handed to the list. Registering this widget as the
	 * list's listener routes game clicks to onGamesListClickListener.
	 */
	private void constructCalendar(Group section) {
		GamesList gamesList = new GamesList(getContext());
    	gamesList.initWithoutPadding();
    	List<GameSpec> list = new ArrayList<GameSpec>();
    	for (int i: mTournament.getTournament().getGames().keySet()) {
    		Game game = mTournament.getTournament().getGames().get(i);
    		if (section.getTitle().equals(game.getGameGroupTitle())) {
	          GameSpec gameSpec = new GameSpec();
	          gameSpec.setmGame(game);
	          gameSpec.setmTeams(GameUtils.getTeams(game, mTournament.getTeams()));
	          list.add(gameSpec);
    		}
    	}
    	
    	Collections.sort(list, new GameUtils.GamesComparator());
    	gamesList.update(list);
    	gamesList.setOnGamesListClickListener(this);
    	gamesList.setPadding(0, 0, 0, mBottomTablePadding);
    	mContent.addView(gamesList);
	}
    
    /**
     * Forwards the game id only if a listener was set and has not been collected.
     */
    @Override
    public void onGamesListClickListener(String gameId) {
        if (mListener != null) {
        	ParticipantClickListener listener = mListener.get();
        	if (listener != null) {
        		listener.onGameClick(gameId);
        	}
        }
    }

	/**
	 * Sorts the given list in place by tournament place, so the caller's list is reordered too.
	 * Column 1, the team name, both stretches to fill spare width and shrinks first when the row
	 * is too wide.
	 */
	private void constructTable(final List<ParticipantSpec> participants, int tableTemplate) {
        TableLayout table = new TableLayout(mContext);
        table.addView(constructTableHeader(tableTemplate));
        Collections.sort(participants, new ParticipantsComparator());
        for (int i = 0; i < participants.size(); i++) {
            final ParticipantSpec participant = participants.get(i);
            table.addView(constructTableRow(participant, tableTemplate));
        }
        setVisibility(VISIBLE);
        table.setColumnStretchable(1, true);
        table.setColumnShrinkable(1, true);
        table.setPadding(0, 0, 0, mBottomTablePadding);
        mContent.addView(table);
    }

    /**
     * The header's column order and count must match constructTableRow for the same template. The
     * overtime template drops draws, adds overtime wins after wins and overtime losses after
     * losses, and labels the goals column differently.
     */
    private TableRow constructTableHeader(int tableTemplate) {
        TableRow tr = new TableRow(mContext);
        tr.addView(getTextView("#", mColorBlue));
        TextView name = getTextView("Команда", mColorBlue);
        name.setGravity(Gravity.LEFT);
        name.setEllipsize(TextUtils.TruncateAt.END);
        tr.addView(name);
        tr.addView(getTextView("И", mColorBlue));
        tr.addView(getTextView("В", mColorBlue));
        // For example, the regular header is #, Команда, И, В, Н, П, М, О (8 columns), while the
        // overtime header is #, Команда, И, В, ВО, П, ПО, Ш, О (9 columns).
        if (tableTemplate != OVERTIME_TEMPLATE) {
        	tr.addView(getTextView("Н", mColorBlue));
        }
        if (tableTemplate == OVERTIME_TEMPLATE ) {
            tr.addView(getTextView("ВО", mColorBlue));
        }
        tr.addView(getTextView("П", mColorBlue));
        if (tableTemplate == OVERTIME_TEMPLATE ) {
            tr.addView(getTextView("ПО", mColorBlue));
        }
        if (tableTemplate == OVERTIME_TEMPLATE ) {
            tr.addView(getTextView("Ш", mColorBlue));
        } else {
            tr.addView(getTextView("М", mColorBlue));
        }
        tr.addView(getTextView("О", mColorBlue));
        // set background to table header
        tr.setBackgroundResource(R.drawable.table_header_background);
        return tr;
    }

    /**
     * Every figure except place and name comes from ParticipantsUtils using mTableState, so
     * switching tabs changes those cells. The ParticipantSpec stored as the row's tag is what
     * onClick reads to get the team id.
     */
    private TableRow constructTableRow(ParticipantSpec p, int tableTemplate) {
        TableRow tr = new TableRow(mContext);
        Total t = p.getTotal();
        tr.addView(getTextView(ParticipantsUtils.getPlaceInTournament(t), mColorDarkGray));
        
        TextView name = getTextView(p.getName(), mColorDarkGray);
        name.setGravity(Gravity.LEFT);
        tr.addView(name);
        
        tr.addView(getTextView(ParticipantsUtils.getPlaysPlayed(t, mTableState), mColorGray));
        tr.addView(getTextView(ParticipantsUtils.getPlaysWon(t, mTableState), mColorGray));
        if (tableTemplate != OVERTIME_TEMPLATE) {
        	tr.addView(getTextView(ParticipantsUtils.getPlaysDraw(t, mTableState), mColorGray));
        } 
        if (tableTemplate == OVERTIME_TEMPLATE ) {
            tr.addView(getTextView(ParticipantsUtils.getOvertimeWon(t, mTableState), mColorGray));
        }
        tr.addView(getTextView(ParticipantsUtils.getPlaysFailed(t, mTableState), mColorGray));
        if (tableTemplate == OVERTIME_TEMPLATE ) {
            tr.addView(getTextView(ParticipantsUtils.getOvertimeFailed(t, mTableState), mColorGray));
        }
        tr.addView(getTextView(ParticipantsUtils.getScoredMissed(t, mTableState), mColorGray));
        tr.addView(getTextView(ParticipantsUtils.getScore(t, mTableState), mColorGray));
        
        // grey background for every second line
        if (t.getPlaceInTournament() % 2 == 0) {
            tr.setBackgroundColor(mColorLightGray);
        }
        else {
            tr.setBackgroundColor(mColorWhite);
        }
        
        tr.setClickable(true);
        tr.setOnClickListener(this);
        tr.setTag(p);
        
        return tr;
    }

    /**
     * Used for both header and data cells, so every cell has the same centred text and padding.
     * This keeps the columns aligned.
     */
    private TextView getTextView(String text, int textColour) {
        TextView tv = new TextView(mContext);
        tv.setText(text);
        tv.setTextColor(textColour);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(mLeftPadding, mTopPadding, mLeftPadding, mTopPadding);
        return tv;
    }
    
    /**
     * The legend is given the same fields-set code as the tables, so it can match the columns that
     * were just drawn.
     */
    private void constructDescription(int tableTemplate) {
    	DescriptionView desc = new DescriptionView(mContext);
    	desc.setTableTemplate(tableTemplate);
    	mContent.addView(desc);
    }
    
    /**
     * Replaces any earlier listener. Because only a weak reference is kept, the caller must hold
     * its own reference for clicks to keep arriving.
     */
    public void setListener(ParticipantClickListener listener)
    {
        mListener = new WeakReference<ParticipantClickListener>(listener);
    }

	@Override
	public void onClick(View view) {
		// The three button ids switch the tab and rebuild everything. Any other view is handled
		// only if it is a TableRow; only data rows register this listener, and their tag is always
		// a ParticipantSpec set in constructTableRow.
		switch(view.getId()) {
	    	case R.id.total:
	    		mTableState = TournamentTableState.TOTAL;
	    		reconstructTable();
	    		break;
	    	case R.id.at_home:
	    		mTableState = TournamentTableState.HOME;
	    		reconstructTable();
	    		break;
	    	case R.id.guest:
	    		mTableState = TournamentTableState.GUEST;
	    		reconstructTable();
	    		break;
	    	default:
	    		if (view instanceof TableRow) {
	    			final ParticipantSpec p = (ParticipantSpec) view.getTag();
	    			notifyParticipantClicked(p.getTeamId());
	    		}
	    		break;
    	}
	}
	
    private void notifyParticipantClicked(String teamId) {
        if (mListener != null) {
            final ParticipantClickListener l = mListener.get();
            if (l != null) {
                l.onParticipantClick(teamId);
            }
        }
    }
	
	public enum TournamentTableState
	{
		/**
		 * Selects which figures ParticipantsUtils reports: overall, home games only or away games
		 * only.
		 */
		TOTAL, HOME, GUEST;
	}
	
	/**
	 * Orders rows by ascending tournament place, so place 1 comes before place 2. Equal places
	 * compare as 0, and since Collections.sort is stable, their input order is kept.
	 */
	public class ParticipantsComparator implements Comparator<ParticipantSpec>{

		@Override
		public int compare(ParticipantSpec first, ParticipantSpec second) {
			Integer pos1 = first.getTotal().getPlaceInTournament();
			Integer pos2 = second.getTotal().getPlaceInTournament();
			return pos1.compareTo(pos2);
		}
		
	}

	/**
	 * Removes the drawn views but keeps mTournament and mTableState. A later tab click therefore
	 * rebuilds the table from the stored tournament.
	 */
	public void clearContent() {
		if (mContent != null) {
			mContent.removeAllViews();
		}
	}
}
