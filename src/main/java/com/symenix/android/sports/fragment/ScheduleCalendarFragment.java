/*
 * Shows a team's schedule as a month calendar grid, with each day cell showing either its date or
 * that day's game. onCreate creates the Calendar and adapter that onCreateView attaches to the
 * TeamCalendarView before starting the schedule loader. When games arrive, updateUI records the
 * team id, sorts the games by time and refreshes the grid. Each day cell finds its game through
 * getEventForDay and shows the home team abbreviation with a start time, "LIVE" or a win/loss
 * score. Tapping or focusing a cell of a finished game opens GameTabStripActivity. The
 * defaultCellFocused flag, shared by all cells, lets today's cell take focus only until the first
 * click.
 */
package com.symenix.android.sports.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.sports.R;
import com.symenix.android.sports.activity.GameTabStripActivity;
import com.tyczj.extendedcalendarview.CalendarAdapter;
import com.tyczj.extendedcalendarview.Day;
import com.melvoto.android.core.bll.StatsManager;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.sal.stats.GameBase;
import com.melvoto.android.core.sal.stats.GameStatusType;
import com.melvoto.android.core.sal.stats.GamesList;
import com.melvoto.android.core.sal.stats.StatsRequestType;
import com.melvoto.android.core.ui.GameLayoutHelper;
import com.melvoto.android.core.ui.TeamCalendarView;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

public class ScheduleCalendarFragment extends StatsBaseFragment<GamesList>
{
	private List<GameBase> mDatalist;
	private Calendar mCalendar;
	private CalendarAdapter mCalendarAdapter;
	private String mTeamId;
	/**
	 * Stays true until any day cell is clicked; while true, the cell whose day number matches the
	 * calendar's date requests focus on every redraw.
	 */
	private boolean defaultCellFocused = true;

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		mCalendar = Calendar.getInstance();
		// Created here so the adapter exists before onCreateView passes it to the calendar view.
		mCalendarAdapter = new TeamCalendarAdapter(getActivity(), mCalendar);
    }
	
	@Override
	protected void updateUI(GamesList gl)
	{
		if(gl != null)
		{
			mTeamId = StatsManager.Instance.getTeamid();
			mDatalist = processGamesList(gl);
		}

		// Redraws the grid even when no list arrived, keeping whatever games were loaded before.
		mCalendarAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Sorts the list in place, earliest gameTimeUtc first, and returns that same list; the first
	 * pass refreshes each game's status in order and stops after the first Header entry.
	 */
	private GamesList processGamesList(GamesList gl)
	{
		if(gl != null)
		{
			Collections.sort(gl, new Comparator<GameBase>()
			{
				@Override
				public int compare(GameBase g1, GameBase g2)
				{
					return g1.gameTimeUtc.compareTo(g2.gameTimeUtc);
				}
			});

			int currMonth = -1;

			Calendar today = Calendar.getInstance();

			int i;
			for (i = 0; i < gl.size(); i++)
			{
				GameBase g = gl.get(i);

				// Sets g.gameStatusType, which the Header and Future checks below and the day
				// cells rely on.
				GameLayoutHelper.updateGameStatus(getActivity(), g, 3);

				if (g.gameStatusType == GameStatusType.Header)
				{
					break;
				}
				if (g.gameStatusType == GameStatusType.Future)
				{
					Calendar gameTimeUtc = Calendar.getInstance();
					gameTimeUtc.setTime(g.gameTimeUtc);

					if (currMonth != gameTimeUtc.get(Calendar.MONTH))
					{
						currMonth = gameTimeUtc.get(Calendar.MONTH);
					}
				}
			}

			for (i = 0; i < gl.size(); i++)
			{
				GameBase g = gl.get(i);

				if (g.gameStatusType != GameStatusType.Header)
				{
					Calendar gameTimeUtc = Calendar.getInstance();
					gameTimeUtc.setTime(g.gameTimeUtc);

					if (!gameTimeUtc.after(today))
					{
					}
				}
			}
		}

		return gl;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_schedule_calendar, container, false);
		TeamCalendarView teamCalendar = (TeamCalendarView)view.findViewById(R.id.calendarFragment);
		
		//set the calendar's month header text color
		teamCalendar.setMonthTextColor(getResources().getColor(R.color.schedule_calendar_month_color));
		//set the month textview to be all caps
		teamCalendar.setMonthAllCaps();
		//set the horizontal & vertical spacing
		teamCalendar.setHorizontalSpacing(0);
		teamCalendar.setVerticalSpacing(0);
		
		//set the team calendar's adapter to the calendar adapter
		teamCalendar.setAdapter(mCalendarAdapter, mCalendar);

		// Starts the load of the Schedule request; its result later reaches updateUI.
		initLoader(LoaderID.TeamSchedule.getValue(), StatsRequestType.Schedule);
		
	    return view;
		
	}

	/**
	 * Linear scan returning the first game on the given day; since the list is sorted by time, the
	 * earliest game of a day wins and later ones on that date are not shown. Matching requires
	 * Day's month to use the same numbering as Calendar.MONTH, where January is 0.
	 */
	private GameBase getEventForDay(Day selectedDay)
	{
		if(mDatalist != null)
		{
			for (GameBase gr : mDatalist)
			{
				// Matches days using local-time fields of the game time, so each game lands on
				// its local calendar day.
				Calendar cal = Calendar.getInstance(TimeZone.getDefault());
				cal.setTime(gr.gameTimeUtc);
				if (cal.get(Calendar.YEAR) == selectedDay.getYear()
						&& cal.get(Calendar.MONTH) == selectedDay.getMonth()
						&& cal.get(Calendar.DAY_OF_MONTH) == selectedDay
								.getDay())
				{
					return gr;
				}
			}
		}

		return null;
	}
	
	/**
	 * Tag on a game's day cell carrying that game's id and status.
	 */
	private class DayViewHolder
	{
		private String mGameId;
		private GameStatusType mGameStatusType;

		public DayViewHolder(String gameId, GameStatusType gameStatusType)
		{
			mGameId = gameId;
			mGameStatusType = gameStatusType;
		}
		
		public String getGameId()
		{
			return mGameId;
		}
		
		public GameStatusType getGameStatusType()
		{
			return mGameStatusType;
		}
	}
	
    private class TeamCalendarAdapter extends CalendarAdapter
    {
    	public TeamCalendarAdapter(Context context, Calendar cal)
    	{
    		super(context, cal);
    	}
    	
    	@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View row = convertView;
			// A new row is inflated for every position; convertView is not reused.
			LayoutInflater inflater = getLayoutInflater(null);
			
			//if row is less than 7, add days of the week
			if (position >= 0 && position < 7)
			{
				row = inflater.inflate(R.layout.schedule_calendar_day_of_week, null);
				TextView day = (TextView) row.findViewById(R.id.day);
				if (position == 0)
					day.setText(R.string.sunday);
				else if (position == 1)
					day.setText(R.string.monday);
				else if (position == 2)
					day.setText(R.string.tuesday);
				else if (position == 3)
					day.setText(R.string.wednesday);
				else if (position == 4)
					day.setText(R.string.thursday);
				else if (position == 5)
					day.setText(R.string.friday);
				else if (position == 6)
					day.setText(R.string.saturday);
			}
			else // show all other days
			{
				row = inflater.inflate(R.layout.schedule_calendar_day, null);
				Day day = (Day) dayList.get(position);

				// if on the calendar day is set higher than zero
				if (day.getDay() > 0) 
				{
					TextView date = (TextView) row.findViewById(R.id.date);
					TextView cityName = (TextView) row.findViewById(R.id.cityName);
					TextView score = (TextView) row.findViewById(R.id.score);
					final GameBase game = getEventForDay(day);
					row.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							// Any click, even on a day without a game, stops today's cell from
							// grabbing focus on later redraws.
							defaultCellFocused = false;
							// only finished games open the game details
							if(game != null && (game.gameStatusType == GameStatusType.Final))
							{
								Intent scorenews = new Intent(getActivity(), GameTabStripActivity.class);
								Bundle b = new Bundle();
								b.putString("gameId", game.gameId);
								// The status travels as its enum ordinal, so the receiver must
								// decode it with the same GameStatusType order.
								b.putInt("gameStatusType", game.gameStatusType.ordinal());
								scorenews.putExtras(b);
								startActivity(scorenews);

								TransitionHelper.Instance.activitySlideRightToLeft(getActivity());
							}
						}
					});
					row.setOnFocusChangeListener(new View.OnFocusChangeListener()
					{
						@Override
						public void onFocusChange(View v, boolean hasFocus)
						{
							if(hasFocus)
							{
								// Focus acts as a click, so moving focus onto a finished game
								// opens it; when today's cell gains focus on its own, this click
								// also clears defaultCellFocused.
								v.performClick();
							}
						}
					});
					
					//if there is no game
					if (game == null)
					{
						//hide the city name & score
						cityName.setVisibility(View.GONE);
						score.setVisibility(View.GONE);
						//set the date
						date.setText(String.valueOf(day.getDay()));
					}
					else
					{
						//hide the date
						date.setVisibility(View.GONE);

			        	boolean hometeamlocal = false;
			        	
			        	if(game.homeTeam != null && !TextUtils.isEmpty(game.homeTeam.teamId) && !TextUtils.isEmpty(mTeamId))
			        	{
			        		// The loaded team is the home side when its id matches the home team
			        		// id, ignoring case; otherwise it is treated as away.
			        		hometeamlocal = mTeamId.equalsIgnoreCase(game.homeTeam.teamId);
			        	}
			        	
			        	String scoretext = null;
			        	int scoreTextColor = getResources().getColor(R.color.schedule_calendar_game_score_text_color);
			        	int cityNameColor = getResources().getColor(R.color.schedule_calendar_city_name_text_color);
			        	
			        	if(game.gameStatusType == GameStatusType.Future)
			        	{
			        		scoretext = game.gameTimeEst;
			        	}
			        	else if(game.gameStatusType == GameStatusType.HasStarted)
			        	{
			        		scoretext = "LIVE";
			        	}
			        	else if(game.gameStatusType == GameStatusType.Final)
			        	{
			        		// A missing team counts as 0 points.
			        		int away = game.awayTeam == null ? 0 : game.awayTeam.score;
				        	int home = game.homeTeam == null ? 0 : game.homeTeam.score;

							boolean wonflag = false;

							if ( hometeamlocal)
							{
								// A strictly higher score is needed, so a tie shows as a loss.
								wonflag = home > away ? true : false;
							} else
							{
								wonflag = away > home ? true : false;
							}
				        	
							// Home score comes first whichever side the team is on; e.g. home 3,
							// away 1 with the team away gives "3-1L".
							scoretext = String.format("%d-%d%s", home, away, wonflag ? "W" : "L");
			        		
				        	if(wonflag)
				        		scoreTextColor = getResources().getColor(R.color.schedule_calendar_victorious_score_text_color);
						}
                		
						String awayText = "";
						// An away game shows "@" on its own line above the home team's
						// abbreviation, and a home game shows the abbreviation alone.
						awayText += hometeamlocal ? "" : "@\n";
						awayText += game.homeTeam == null ? "" : game.homeTeam.teamAbbr;
						cityName.setText(awayText);
						// Statuses other than Future, HasStarted and Final leave scoretext null.
						score.setText(scoretext);
						score.setTextColor(scoreTextColor);
						cityName.setTextColor(cityNameColor);
						DayViewHolder vh = new DayViewHolder(game.gameId, game.gameStatusType);
						row.setTag(vh);
					}

					// Compares only the day-of-month number with mCalendar's date, so the cell
					// with that number in the shown month is the one focused.
					if(defaultCellFocused && day.getDay() == mCalendar.get(Calendar.DATE))
					{
						row.requestFocus();
					}
				}
			}

			return row;
		}
	}
}
