/*
 * Shows one matchup of a tournament and lets the user pick or unpick players on it: either a
 * playoff bracket with its two players or a group with all its competitors. onCreate finds the
 * live Bracket or Group in the tournament held by StarSenseApplication and builds one StripeView
 * per player. It also wires next and back buttons, which open a fresh MatchupActivity for the
 * neighbouring bracket or group. A tap on a stripe checks the lock rules and starts a pick task,
 * whose callback passes the server reply to the application. onResume, pickmodeChanged and the
 * tournamentChanged callbacks replace the held model objects and call refresh, which redraws
 * selections, button alpha and the lock banner.
 */
package at.jalbelix.scbracket.tournament.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;

import at.jalbelix.scbracket.R;
import at.jalbelix.scbracket.StarSenseApplication;
import at.jalbelix.scbracket.activity.AbsGuardedActivity;
import at.jalbelix.scbracket.adapter.PickCompetitorArrayAdapter;
import at.jalbelix.scbracket.adapter.PickCompetitorListEntry;
import at.jalbelix.scbracket.datamodel.Bracket;
import at.jalbelix.scbracket.datamodel.Competitor;
import at.jalbelix.scbracket.datamodel.EStageType;
import at.jalbelix.scbracket.datamodel.Group;
import at.jalbelix.scbracket.datamodel.GroupStage;
import at.jalbelix.scbracket.datamodel.Tournament;
import at.jalbelix.scbracket.datamodel.enums.EPlayerPosition;
import at.jalbelix.scbracket.datamodel.enums.ETournamentMetaData;
import at.jalbelix.scbracket.datamodel.tasks.IAligulacListener;
import at.jalbelix.scbracket.layout.ETypeFace;
import at.jalbelix.scbracket.task.AbsAPICallback;
import at.jalbelix.scbracket.tournament.main.listener.ITournamentChangedListener;
import at.jalbelix.scbracket.tournament.main.navigation.IPickModeListener;
import at.jalbelix.scbracket.util.EPosition;
import at.jalbelix.scbracket.util.ERippleType;
import at.jalbelix.scbracket.util.StarSenseTaskManager;
import at.jalbelix.scbracket.util.Utility;
import at.jalbelix.scbracket.view.compoundview.stripe.StripeView;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;

import org.json.JSONObject;

/**
 * Only one of bracket and group is in use, chosen by stageType. Playoffs uses bracket and every
 * other stage uses group, and onCreate, refresh and the stripe click handler all branch on
 * stageType this way.
 */
public class MatchupActivity extends AbsGuardedActivity implements ITournamentChangedListener, IAligulacListener, IPickModeListener 
{
	private LinearLayout view;
	private Bracket bracket;
	private Group group;
	private Tournament tournament;
	/**
	 * Competitor chosen in the double elimination dialog. It is kept in a field so that
	 * setGuessedPlayerTaskDone can pick the same competitor once the guessed-player task answers.
	 */
	private Competitor doubleEliminationCompetitor;
	private TextView button_next;
	private TextView button_back;
	/**
	 * Read from the intent extra "stageType" and never changed afterwards, so the activity stays
	 * in one mode for its whole life.
	 */
	private EStageType stageType;
	/**
	 * Is -1 when the intent carries no "idTournament" extra. It is used to fetch the tournament
	 * again on each resume and is passed on to the next or previous matchup.
	 */
	private long idTournament;
	private TextView tvLockedInfo;
	private RelativeLayout rlLockedInfoContainer;
	private ImageView imageLockedIcon;
	/**
	 * Every StripeView built in onCreate, in display order. refresh re-selects each one, and
	 * onDestroy releases each one.
	 */
	private ArrayList<StripeView> stripeviews = new ArrayList<StripeView>();
	
	/**
	 * Shared by every pick task, whether for a group or a bracket. The reply is only handed to the
	 * application through picked.
	 */
	private AbsAPICallback pickTaskCallback = new AbsAPICallback()
	{			
		@Override
		public void onResponse(JSONObject result)
		{
			picked(result);				
		}
	};
	/**
	 * Answers the guessed-player task started from the double elimination dialog and continues
	 * that flow in setGuessedPlayerTaskDone.
	 */
	private AbsAPICallback setGuessedPlayerTaskCallback = new AbsAPICallback()
	{			
		@Override
		public void onResponse(JSONObject result)
		{
			setGuessedPlayerTaskDone(result);				
		}
	};
	
	@Override
	protected void onResume() 
	{	
		super.onResume();
				
		// The tournament object may have been replaced while the screen was paused. It is fetched
		// again, and the group (by stage and position) or the bracket (by database ID) is looked
		// up again in it, so refresh works on current data.
		tournament = StarSenseApplication.getInstance().getTournament(idTournament);
		
		// Only one of these lookups runs: group stays null in playoff mode and bracket stays null
		// in group mode.
		if(group != null)
			group = tournament.getGroup(group.getStage(), group.getPosition());
		
		if(bracket != null)
			bracket = tournament.getBracketByID(bracket.getDbID());

		refresh();
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{ 
		// The orientation is fixed to portrait before super.onCreate, so the layout is never built
		// for landscape.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);		
		   
	    // Without the application's static state the tournament cannot be resolved. The method
	    // therefore stops here, before any layout or listener is set up.
	    if (!StarSenseApplication.getInstance().hasStaticVariables()) 
		    return;
	    	    
	    Intent intent = getIntent();
	    idTournament = intent.getLongExtra("idTournament", -1);
	    tournament = StarSenseApplication.getInstance().getTournament(idTournament);
	    stageType = (EStageType)intent.getSerializableExtra("stageType");
		
		setContentView(R.layout.activity_matchup);
		
		// Registered per tournament ID so the tournamentChanged callbacks reach this screen.
		// onDestroy removes the listener again.
		StarSenseApplication.getInstance().addTournamentChangedListener(tournament.getDBID(), this);
		
		if(stageType == EStageType.Playoffs)
		{
			bracket = intent.getParcelableExtra("bracket");
			// The parcelled bracket only supplies its database ID. The instance from the
			// tournament is used instead, so its picks and results match the shared model.
			bracket = tournament.getBracketByID(bracket.getDbID());

			setTitle(Utility.getActionBarTitleString(tournament.getName(),StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Regular)));
			
			// Looked up once more through the application's current tournament for this ID, so
			// bracket always belongs to the tournament the application holds right now.
			bracket = StarSenseApplication.getInstance().getTournament(idTournament).getBracketByID(bracket.getDbID());
			
			LinearLayout ll = findViewById(R.id.activity_group_content);
			
			// the real competitors are shown unless guessed players are used (pick mode outside the first winner bracket stage)
			boolean showCompetitors = !(StarSenseApplication.getInstance().getTournament(idTournament).isPickmode() && (bracket.getStage() != 1 || !bracket.isWinnerBracket()));
						
			// Exactly two stripes are built for a bracket: the first as TOP for player one and the
			// second as BOTTOM for player two.
			StripeView stripeView = new StripeView(tournament.getDBID(), false, this);
			stripeView.init(bracket.getDbID(), EPlayerPosition.TOP);
			
			addOnClickListener(stripeView, showCompetitors ? bracket.getCompetitor1() : bracket.getPlayer1Guessed());
			
			stripeviews.add(stripeView);
			ll.addView(stripeView);
			
			stripeView = new StripeView(tournament.getDBID(), false, this);
			stripeView.init(bracket.getDbID(), EPlayerPosition.BOTTOM);
			
			addOnClickListener(stripeView, showCompetitors ? bracket.getCompetitor2() : bracket.getPlayer2Guessed());
			
			stripeviews.add(stripeView);
			
			ll.addView(stripeView);
			
			((TextView)this.findViewById(R.id.tv_activity_group_aligulac_info)).setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Bold));
			Utility.applyKerning(this.findViewById(R.id.tv_activity_group_aligulac_info), Utility.KERNING_1);
	    		
			button_next = findViewById(R.id.activity_group_button_next_matchup);
			button_next.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Bold));
			Utility.applyKerning(button_next, Utility.KERNING_1);
			Utility.applyRippleEffect(this, button_next, ERippleType.Default, EPosition.Back);
			
			button_back = findViewById(R.id.activity_group_button_back_matchup);
			button_back.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Bold));
			Utility.applyKerning(button_back, Utility.KERNING_1);
			Utility.applyRippleEffect(this, button_back, ERippleType.Default, EPosition.Back);
			
			//listeners			
			button_next.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					// When the bracket has no successor, next falls back to the first bracket that
					// is still unpicked. The button can therefore still navigate even while
					// refresh shows it dimmed. It does nothing if that fallback bracket is the
					// current one.
					Bracket nextBracket = tournament.getNextBracket(bracket);
					
					if(nextBracket == null)
						nextBracket = tournament.getFirstUnpickedBracket();

					if(nextBracket != null)
					{
						if(bracket.getDbID() == nextBracket.getDbID())
						{
							return;
						}
						
						Intent intent = new Intent(v.getContext(), MatchupActivity.class);				
						intent.putExtra("bracket", nextBracket);
						intent.putExtra("idTournament", idTournament);
						intent.putExtra("stageType", stageType);
						v.getContext().startActivity(intent);
					}
				}
			});
		
			button_back.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					// The previous bracket is looked up by database ID. Null means this is the
					// first bracket, and the tap is ignored.
					Bracket previousBracket = tournament.getPreviousBracket(bracket.getDbID());
					
					if(previousBracket == null)
					{
						return;
					}
					
					Intent intent = new Intent(v.getContext(), MatchupActivity.class);				
					intent.putExtra("bracket", previousBracket);
					intent.putExtra("idTournament", idTournament);
					intent.putExtra("stageType", stageType);
					v.getContext().startActivity(intent);
				}
			});
			
			TextView tv = findViewById(R.id.tv_activity_group_title);
			
			tv.setText(tournament.getLocationInformationString(bracket.getDbID()));
			tv.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Medium));
			Utility.applyKerning(tv, Utility.KERNING_1);
		}
		else
		{			
			group = intent.getParcelableExtra("group");
			// As with brackets, the parcelled group only provides stage and position. The live
			// group is taken from the tournament.
			group = tournament.getGroup(group.getStage(), group.getPosition());
			
			view = findViewById(R.id.activity_group_content);
			
			ArrayList<Competitor> competitors = new ArrayList<Competitor>();
			// The competitors are copied into a new list, so the loop below works on a snapshot of
			// the group's competitors.
			competitors.addAll(group.getCompetitors());
			
			// The index is 1-based so that it can serve both as the TOP/BOTTOM test and as the
			// child index in addView.
			for (int i = 1; i <= competitors.size(); i++) 
			{
				Competitor competitor = competitors.get(i - 1);
				
				StripeView container = new StripeView(idTournament, false, this);
				
				stripeviews.add(container);
				
				// The first competitor gets TOP and every later one gets BOTTOM. For a four-player
				// group that gives TOP, BOTTOM, BOTTOM, BOTTOM. The third argument is true only in
				// the Regular_Bracket stage.
				container.init(
						group, 
						competitor, 
						stageType == EStageType.Regular_Bracket, 
						i == 1 ? EPlayerPosition.TOP : EPlayerPosition.BOTTOM);

				// The listener captures this competitor, so a tap always picks the player the
				// stripe was built for.
				addOnClickListener(container, competitor);
								
				// Inserting at index i leaves whatever child already sits at index 0 ahead of the
				// stripes. Competitors then follow at indexes 1, 2 and so on, in list order.
				view.addView(container, i);
			}
			
			((TextView)this.findViewById(R.id.tv_activity_group_aligulac_info)).setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Bold));
			Utility.applyKerning(this.findViewById(R.id.tv_activity_group_aligulac_info), Utility.KERNING_1);
		    		
			button_next = findViewById(R.id.activity_group_button_next_matchup);
			button_next.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Bold));
			Utility.applyKerning(button_next, Utility.KERNING_1);
			Utility.applyRippleEffect(this, button_next, ERippleType.Default, EPosition.Back);
			
			button_back = findViewById(R.id.activity_group_button_back_matchup);
			button_back.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Bold));
			Utility.applyKerning(button_back, Utility.KERNING_1);
			Utility.applyRippleEffect(this, button_back, ERippleType.Default, EPosition.Back);
			
			//listeners
			if(tournament.getNextGroup(group) == null)
			{
				button_next.setAlpha(0.85f);
			}
			
			if(group.getPosition() == 1)
			{
				button_back.setAlpha(0.85f);
			}
			
			button_next.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					Group nextGroup = tournament.getNextGroup(group);
					
					if(nextGroup == null)
					{
						return;
					}
					
					Intent intent = new Intent(v.getContext(), MatchupActivity.class);				
					intent.putExtra("group", tournament.getNextGroup(group));
					intent.putExtra("idTournament", idTournament);
					intent.putExtra("stageType", stageType);
					v.getContext().startActivity(intent);
				}
			});
		
			button_back.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					Group previousGroup = null;
					
					// For position 1 no lookup is made, so back does nothing on the first group of
					// a stage.
					if(group.getPosition() > 1)
					{
						previousGroup = tournament.getPreviousGroupstageGroup(group);
					}
					
					if(previousGroup == null)
					{
						return;
					}
					
					Intent intent = new Intent(v.getContext(), MatchupActivity.class);				
					intent.putExtra("group", tournament.getPreviousGroupstageGroup(group));
					intent.putExtra("idTournament", idTournament);
					intent.putExtra("stageType", stageType);
					v.getContext().startActivity(intent);
				}
			});
			
			TextView tv = findViewById(R.id.tv_activity_group_title);			
			tv.setText(tournament.getLocationInformationString(group));
			tv.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Medium));
			Utility.applyKerning(tv, Utility.KERNING_1);
		}
		
		// setupActionBar must run before refresh, because refresh writes to the lock banner views
		// that it assigns.
		setupActionBar();
		
		refresh();
		
		Utility.showAligulacPopup(this);
	}

	/**
	 * Takes the title, the back arrow and the lock banner views from the included custom action
	 * bar layout. It stores the banner views in fields for refresh.
	 */
	private void setupActionBar()
	{
		LinearLayout layout = findViewById(R.id.include);
	    
		TextView tv = layout.findViewById(R.id.custom_actionbar_textview_title);
    	tv.setText(Utility.getActionBarTitleString(StarSenseApplication.getInstance().getTournament(idTournament).getName(),StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Regular)));
    	
    	ImageView imageView = layout.findViewById(R.id.custom_actionbar_image_back);
    	Utility.applyRippleEffect(this, imageView, ERippleType.Default, EPosition.Back); 	
    	
    	rlLockedInfoContainer = layout.findViewById(R.id.custom_actionbar_container_lock_info);
    	tvLockedInfo = layout.findViewById(R.id.custom_actionbar_textview_lock_info);
    	tvLockedInfo.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Medium));
    	Utility.applyKerning(tvLockedInfo, Utility.KERNING_1);    	
    	imageLockedIcon = layout.findViewById(R.id.custom_actionbar_icon_lock_info);
		
    	 // The custom back arrow uses the same up navigation as the system back button and the
    	 // home menu item.
    	 imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				returnToPrevious();
			}
		});
    	
    	Utility.setStatusBarTransparent(this);
	}
	
	/**
	 * Attaches the pick logic to one stripe. The rules are read at tap time from the current
	 * bracket, group and tournament fields, so the result reflects any refresh made since the
	 * stripe was built.
	 */
	private void addOnClickListener(StripeView container, Competitor competitor)
	{	
		container.setOnClickListener(new View.OnClickListener() 
		{ 
			@Override
			public void onClick(View v) 
			{
				int groupstage;
				
				if(stageType == EStageType.Playoffs)
				{
					long idMatch = bracket.getDbID();
					
					// A playoff pick is refused when the bracket already has results or the
					// tournament has left pick mode.
					if(bracket.hasMatchResults() || !tournament.isPickmode())
					{
						Toast.makeText(getApplicationContext(), "Picking is locked!", Toast.LENGTH_SHORT).show();
						return;
					}
					
					// In a double elimination final, tapping anyone but the guessed player one
					// opens the loser-bracket chooser instead of picking directly. The pick itself
					// then follows in setGuessedPlayerTaskDone.
					if(bracket.isDoubleEliminationFinal() && !competitor.equals(bracket.getPlayer1Guessed()))
					{
						pickDoubleEliminationFinalCompetitor();
						return;
					}
					else
						handlePlayoffPicking(competitor, idMatch);	
				}
				else if(stageType == EStageType.GSL_Groupstage || stageType == EStageType.RoundRobin_Groupstage || stageType == EStageType.Regular_Bracket)
				{
					groupstage = group.getStage();
					
					// The group is looked up again by stage and position, so the checks below use
					// the tournament's current instance.
					Group thisgroup = tournament.getGroup(groupstage, group.getPosition());
					
					int allowedCompetitorSize = thisgroup.getAllowedCompetitorSize();
					
					if(thisgroup.hasMatchResults())
					{
						Toast.makeText(getApplicationContext(), "Picking is locked!", Toast.LENGTH_SHORT).show();
						return;
					}	
					
					ArrayList<GroupStage> groupstages = StarSenseApplication.getInstance().getTournament(idTournament).getGroupStages();

					// Group stages are numbered from 1 while the list is 0-based. Stage 2, for
					// example, reads index 1.
					if(!groupstages.get(groupstage - 1).isPickmode())
					{
						Toast.makeText(getApplicationContext(), "Picking is locked!", Toast.LENGTH_SHORT).show();
						return;
					}
										
					// The last argument of the pick task is false to unpick and true to pick. An
					// already picked player is unpicked. Otherwise a pick starts only while the
					// picked count is below the allowed size: with an allowed size of 2 and two
					// picks made, a GSL or round robin group shows the "Unselect" toast.
					if(thisgroup.isPlayerPicked(competitor))
					{						
						StarSenseTaskManager.getInstance().startPickGroupTask(pickTaskCallback, thisgroup.getID(), competitor.getId(), false);
					}
					else if(thisgroup.getPickedCompetitors().size() < allowedCompetitorSize)
					{						
						StarSenseTaskManager.getInstance().startPickGroupTask(pickTaskCallback, thisgroup.getID(), competitor.getId(), true);
					}
					else if(thisgroup.getStageType() == EStageType.Regular_Bracket)
					{
						// In the Regular_Bracket stage a pick request is sent even when the
						// allowed count is already reached.
						StarSenseTaskManager.getInstance().startPickGroupTask(pickTaskCallback, thisgroup.getID(), competitor.getId(), true);
					}
					else
						Toast.makeText(view.getContext(), "Unselect another player first", Toast.LENGTH_SHORT).show();
				}
			}
		});		
	}
	
	/**
	 * Chooses one of three pick task calls from the bracket's current pick. Tapping the picked
	 * player sends the flags false,false. Replacing another valid pick sends true,true. Picking on
	 * a bracket with no valid pick sends true,false. The first two ask for confirmation when the
	 * tournament already has picks at the next stage.
	 */
	private void handlePlayoffPicking(final Competitor cp, final long idBracket)
	{		
		if(bracket.isPlayerPicked(cp) && bracket.getPickedCompetitor().isValid())
		{			
			// Picks at stage + 1 depend on this bracket. When there are none, the change is sent
			// without a dialog. When there are some, it is sent only after the user confirms.
			if(!tournament.hasPicksAtStage(bracket.getStage() + 1))
				StarSenseTaskManager.getInstance().startPickBracketTask(pickTaskCallback, tournament.getDBID(), idBracket, cp, false, false);
			else
			{
				new AlertDialog.Builder(this)
				.setTitle("Reset Pick")
				.setMessage("This will reset your picks in the later stages !")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() 
				{
				    public void onClick(DialogInterface dialog, int which) 
				    {
				    	StarSenseTaskManager.getInstance().startPickBracketTask(pickTaskCallback, tournament.getDBID(), idBracket, cp, false, false);				    	
				    }
				}).setNegativeButton(android.R.string.no, null).show();
				
			}
		}
		else
		{
			// The null check here comes before isValid, so a bracket with no picked competitor
			// reaches the plain pick call further down.
			if(bracket.getPickedCompetitor() != null && bracket.getPickedCompetitor().isValid() && !bracket.getPickedCompetitor().equals(cp))
			{
				if(!tournament.hasPicksAtStage(bracket.getStage() + 1))
					StarSenseTaskManager.getInstance().startPickBracketTask(pickTaskCallback, tournament.getDBID(), idBracket, cp, true, true);
				else
				{
					new AlertDialog.Builder(this)
					.setTitle("Change Pick")
					.setMessage("This will reset your picks in the later stages!")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() 
					{
					    public void onClick(DialogInterface dialog, int which) 
					    {
					    	StarSenseTaskManager.getInstance().startPickBracketTask(pickTaskCallback, tournament.getDBID(), bracket.getDbID(), cp, true, true);			    	
					    }
					}).setNegativeButton(android.R.string.no, null).show();
					
				}
			}
			else
			{			
				StarSenseTaskManager.getInstance().startPickBracketTask(pickTaskCallback, tournament.getDBID(), bracket.getDbID(), cp, true, false);
			}
		}
	}
	
	/**
	 * Lists the loser-bracket competitors in a dialog. Choosing one stores it in
	 * doubleEliminationCompetitor and sends it as the guessed BOTTOM player of this bracket.
	 */
	private void pickDoubleEliminationFinalCompetitor()
	{
		StarSenseApplication application = StarSenseApplication.getInstance();

		final Tournament tournament = application.getTournament(idTournament);
		
		ArrayList<Competitor> loserCompetitors = tournament.getLoserBracketCompetitors();
		ArrayList<PickCompetitorListEntry> entries = new ArrayList<PickCompetitorListEntry>();
		
		for (int i = 0; i < loserCompetitors.size(); i++) 
		{
			entries.add(new PickCompetitorListEntry(idTournament, loserCompetitors.get(i)));
		}
		
		LayoutInflater inflater = getLayoutInflater();
		final View layout = inflater.inflate(R.layout.dialog_select_loser_bracket_winner, null);
		
		TextView textview = layout.findViewById(R.id.dialog_select_loser_bracket_winner_textView_title);			        
		textview.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Bold));
		
		final ListView listView = layout.findViewById(R.id.dialog_select_loser_bracket_winner_listView);
		
		listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
		
		listView.setAdapter(new PickCompetitorArrayAdapter(getApplicationContext(), R.layout.starsense_default_list_entry, entries));
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setView(layout);
		
		final AlertDialog ad = builder.create();
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// The row position indexes a fresh call on the activity's tournament field, not
				// the local list that built the adapter. Both lists must therefore have the same
				// order for the chosen row to match.
				ArrayList<Competitor> loserCompetitors = MatchupActivity.this.tournament.getLoserBracketCompetitors();
				
				doubleEliminationCompetitor = loserCompetitors.get(position);
				
				// The field must be set before this task starts, because setGuessedPlayerTaskDone
				// reads it when the reply arrives.
				StarSenseTaskManager.getInstance().startSetGuessedPlayer(setGuessedPlayerTaskCallback, idTournament, bracket.getDbID(), doubleEliminationCompetitor, EPlayerPosition.BOTTOM);
				
				ad.dismiss();
			}
		});
		
		listView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() 
		{			
			@Override
			public void onScrollChanged() 
			{
				// Once the list has scrolled past the threshold dimension, a bottom border appears
				// under the dialog title. Scrolling back removes it, and both branches apply the
				// same padding.
				if(getScroll(listView) > getResources().getDimension(R.dimen.min_scroll_height_for_show_line))
				{	
					textview.setBackground(ContextCompat.getDrawable(MatchupActivity.this, R.drawable.starsense_listview_bottom_border_background));
					textview.setPadding((int)getResources().getDimension(R.dimen.dimen_20), 0, 0, (int)getResources().getDimension(R.dimen.dimen_2));
				}	
				else
				{
					textview.setBackground(null);
					textview.setPadding((int)getResources().getDimension(R.dimen.dimen_20), 0, 0, (int)getResources().getDimension(R.dimen.dimen_2));
				}					
			}
		});
		
		ad.show();
	}
	
	/**
	 * Keyed by adapter position and holds the last measured height of each row seen as the first
	 * visible one. It fills only as rows scroll past the top of the list.
	 */
	private Dictionary<Integer, Integer> listViewItemHeights = new Hashtable<Integer, Integer>();
	
	/**
	 * Estimates how far the list has scrolled. It adds how far the first visible row is pushed
	 * above the top to the cached heights of all earlier positions. Example: first visible
	 * position 2 with top -30, and cached heights of 80 for positions 0 and 1, gives 30 + 80 + 80
	 * = 190. Positions never measured add nothing.
	 */
	private int getScroll(ListView listView) 
	{
        View v = listView.getChildAt(0);
        int top = -v.getTop();       
        
        // The current first row is measured on every call, so later scroll estimates can count its
        // height once it moves out of view.
        listViewItemHeights.put(listView.getFirstVisiblePosition(), v.getHeight());

        for (int i = 0;  i < listView.getFirstVisiblePosition(); ++i) 
        {
        	if(listViewItemHeights.get(i) != null)
        		top += listViewItemHeights.get(i);
        }

        return top;
    }	
	
	/**
	 * Redraws everything that depends on picks and lock state. In playoff mode it uses the bracket
	 * and the tournament's pick mode; in group mode it uses the group and its group stage. The
	 * banner has three states: picking closed, all picks made, or picks remaining.
	 */
	private void refresh()
	{
		if(stageType == EStageType.Playoffs)
		{
			// A value of 0.3 dims a button that has no neighbour and 1 shows it normally. For next
			// this only looks at getNextBracket, not at the unpicked-bracket fallback used on
			// click.
			button_next.setAlpha(tournament.getNextBracket(bracket) == null ? 0.3f : 1);
			button_back.setAlpha(tournament.getPreviousBracket(bracket.getDbID()) == null ? 0.3f : 1);

			for (StripeView sv : stripeviews)
				sv.select(bracket.isPlayerPicked(sv.getCompetitor()));
			
			if(StarSenseApplication.getInstance().getTournament(idTournament).isPickmode())
			{
				if(!StarSenseApplication.getInstance().getTournament(idTournament).canPickMore())
				{
					rlLockedInfoContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.starsense_color_greenish_two));
					tvLockedInfo.setText(R.string.statusBannerText_AllPicksMade);
					imageLockedIcon.setImageDrawable(getResources().getDrawable(R.drawable.all_picks_made_indicator));
				}
				else
				{
					rlLockedInfoContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.starsense_color_macaroni_three));
					tvLockedInfo.setText(R.string.statusBannerText_BracketsUnpicked);
					imageLockedIcon.setImageDrawable(getResources().getDrawable(R.drawable.picks_remaining_indicator));
				}
			}
			else
			{
				rlLockedInfoContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.starsense_color_warning_red));
				tvLockedInfo.setText(R.string.statusBannerText_PickingClosed);
				imageLockedIcon.setImageDrawable(getResources().getDrawable(R.drawable.picking_locked_indicator));
			}			
		}
		else
		{
			GroupStage gs = tournament.getGroupstageByStage(group.getStage());
			
			// Positions run from 1 to the number of groups in the stage. With 4 groups, position 4
			// dims next and position 1 dims back.
			button_next.setAlpha(group.getPosition() == gs.getGroups().size() ? 0.3f : 1);
			button_back.setAlpha(group.getPosition() == 1 ? 0.3f : 1);

			for (StripeView sv : stripeviews)
				sv.select(group.isPlayerPicked(sv.getCompetitor()));
			
			// Pick state is read per group stage at index stage - 1, not from the tournament-wide
			// flag used for playoffs.
			if(StarSenseApplication.getInstance().getTournament(idTournament).getGroupStages().get(group.getStage() - 1).isPickmode())
			{
				if(!StarSenseApplication.getInstance().getTournament(idTournament).getGroupStages().get(group.getStage() - 1).canPickMore())
				{
					rlLockedInfoContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.starsense_color_greenish_two));
					tvLockedInfo.setText(R.string.statusBannerText_AllPicksMade);
					imageLockedIcon.setImageDrawable(getResources().getDrawable(R.drawable.all_picks_made_indicator));
				}
				else
				{
					rlLockedInfoContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.starsense_color_macaroni_three));
					tvLockedInfo.setText(R.string.statusBannerText_BracketsUnpicked);
					imageLockedIcon.setImageDrawable(getResources().getDrawable(R.drawable.picks_remaining_indicator));
				}
			}
			else
			{
				rlLockedInfoContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.starsense_color_warning_red));
				tvLockedInfo.setText(R.string.statusBannerText_PickingClosed);
				imageLockedIcon.setImageDrawable(getResources().getDrawable(R.drawable.picking_locked_indicator));
			}
		}			
	}
	
	@Override
    protected void onDestroy() 
	{
		super.onDestroy();
				
		// The listener is removed so that the application stops calling back into a destroyed
		// activity.
		StarSenseApplication.getInstance().removeTournamentChangedListener(this);
		
		for (StripeView sv : stripeviews)
			sv.onDestroy();
		
		// Clearing bracket lets a late setGuessedPlayerTaskDone return without picking.
		bracket = null;
		
		view = null;
		group = null;
		tournament = null;
		button_next = null;
		tvLockedInfo = null;
		rlLockedInfoContainer = null;
		imageLockedIcon = null;
	}
	
	@Override
	public void tournamentChanged(Tournament tn, ArrayList<Bracket> brackets) 
	{
		// Only a matching bracket, compared by database ID, is taken over, and refresh runs at
		// most once per notification. The tournament field itself is not replaced here.
		for (int i = 0; i < brackets.size(); i++) 
		{
			if(bracket != null && brackets.get(i).getDbID() == bracket.getDbID())
			{
				this.bracket = brackets.get(i);
				
				refresh();
				
				break;
			}
		}	
	}

	@Override
	public void tournamentChanged(Tournament tn, Group gp) 
	{
		// Groups are matched by stage and position. On a match, both the tournament and the group
		// are replaced before refresh.
		if(group != null && group.getStage() == gp.getStage() && group.getPosition() == gp.getPosition())
		{
			this.tournament = tn;
			this.group = gp;		

			refresh();
		}
	}
	
	@Override
	public void tournamentChanged(ETournamentMetaData type, Tournament tn) 
	{
		// Metadata changes are applied only when they concern this activity's tournament ID.
		if(tn.getDBID() == tournament.getDBID())
		{
			this.tournament = tn;
			
			refresh();
		}
	}
	
	private void returnToPrevious()
	{
		Intent upIntent = NavUtils.getParentActivityIntent(MatchupActivity.this);
		// CLEAR_TOP with SINGLE_TOP reuses an existing parent instance. Any matchups opened
		// through next and back above it are cleared, provided the parent is still in the task.
		upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		NavUtils.navigateUpTo(this, upIntent);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
        switch (item.getItemId()) 
        {
            case android.R.id.home:
            	returnToPrevious();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

	private void picked(JSONObject result)
	{
		// Only passes the server reply on. The redraw happens when the resulting change reaches
		// the tournamentChanged callbacks.
		StarSenseApplication.getInstance().processServerResponse(result);
	}

	@Override
	public void onBackPressed() 
	{
		// Back goes up to the parent, not to the matchup shown before, so one press leaves the
		// whole chain of matchup screens.
		returnToPrevious();
	}
	
	private void setGuessedPlayerTaskDone(JSONObject result)
	{		
		// Second half of the double elimination flow: once the guessed player is stored, it is
		// picked through the normal playoff path, unless the screen was left meanwhile.
		if (bracket == null)
			return;
		handlePlayoffPicking(doubleEliminationCompetitor, bracket.getDbID());
	}

	/**
	 * The IAligulacListener callbacks below have empty bodies, so their results have no effect on
	 * this screen.
	 */
	@Override
	public void getAligulacPlayerInformationResult(JSONObject result)
	{
	}

	@Override
	public void getAligulacMatchupPredictionResult(JSONObject result)
	{		
	}

	@Override
	public void getAligulacGroupPredictionResult(JSONObject result) 
	{
	}

	@Override
	public void getAligulacPlayerHistoryResult(JSONObject result) 
	{		
	}

	@Override
	public void getAligulacRatingInformationResult(JSONObject result) 
	{		
	}
	
	@Override
	public void pickmodeChanged(boolean isPickmode) 
	{
		// The banner, the selections and the button alpha all depend on pick mode, so a change
		// simply triggers a full refresh.
		refresh();
	}
	
	@Override
	public void playerInformationChanged() 
	{		
	}
}
