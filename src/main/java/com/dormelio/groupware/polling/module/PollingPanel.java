package com.dormelio.groupware.polling.module;

import com.dormelio.framework.session.CRSession;
import com.dormelio.framework.session.listener.CRParticipantAdapter;
import com.dormelio.framework.session.listener.event.CRParticipantEvent;
import com.dormelio.groupware.polling.PollingProtocol;
import com.dormelio.jinx.ClientList;
import com.dormelio.jinx.provider.ClientProvider;
import com.dormelio.util.I18n;
import com.dormelio.util.SwingRunnerSupport;
import com.google.inject.Inject;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.beans.PropertyChangeListener;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The poll: a button for each answer, the vote counts of the group, and for the chair whether
 * the answers are shown to all; the answers also show in the participant list.
 */
public class PollingPanel extends JPanel implements PollingStatsListener
{
	private final I18n i18n = I18n.create(PollingPanel.class);
	private final JCheckBox show = new JCheckBox(i18n.getString(StringsProperties.POLLINGPANEL_SHOW_ANSWERS));
	private final JLabel counts = new JLabel();
	private CRSession session;
	private PollingModel model;

	/**
	 * Creates the panel; the injector creates it on the Swing thread.
	 */
	public PollingPanel()
	{
		super(new BorderLayout());
	}

	/**
	 * Builds the panel over the poll and sets the poll's translator and counts going.
	 */
	@Inject
	public void init(ClientProvider cp, CRSession crs, PollingModel pm, PollTypeFactory types,
			PollingResponseTranslator translator, StatsModel stats)
	{
		session = crs;
		model = pm;
		JPanel answers = new JPanel(new FlowLayout(FlowLayout.LEFT));
		for (Character c : types.getCurrentPollingType().getResponseOptions().keySet())
		{
			JButton b = new JButton(c.toString());
			b.addActionListener(e -> model.setResponse(c));
			answers.add(b);
		}
		show.setEnabled(false);
		show.addActionListener(e -> model.setPollingVisible(show.isSelected()));
		add(answers, BorderLayout.NORTH);
		add(counts, BorderLayout.CENTER);
		add(show, BorderLayout.SOUTH);

		ClientList clients = cp.get().getClientList();
		PropertyChangeListener refresh = e -> SwingRunnerSupport.invokeLater(this::refresh);
		clients.addPropertyChangeListener("chair", refresh);
		clients.addGroupPropertyChangeListener(PollingProtocol.VISIBLE_PROP, refresh);
		translator.setup();
		stats.setup();
		stats.addPollingStatsListener(this);
		// the panel is built before the session is joined: count once joined, and as participants
		// join and leave, or move between rooms
		session.addParticipantListener(new CRParticipantAdapter()
		{
			@Override
			public void onParticipantAdded(CRParticipantEvent e)
			{
				stats.requestStatsUpdate();
			}

			@Override
			public void onParticipantRemoved(CRParticipantEvent e)
			{
				stats.requestStatsUpdate();
			}

			@Override
			public void onParticipantJoinedRoom(CRParticipantEvent e)
			{
				stats.requestStatsUpdate();
			}
		});
	}

	/**
	 * Returns the title of the panel.
	 */
	public String getTitle()
	{
		return i18n.getString(StringsProperties.POLLINGPANEL_TITLE);
	}

	/**
	 * Shows the vote counts.
	 */
	public void resultsUpdate(Map<Character, Integer> results)
	{
		StringBuilder text = new StringBuilder();
		for (Map.Entry<Character, Integer> r : results.entrySet())
		{
			String answer = r.getKey() == ' ' ? i18n.getString(StringsProperties.POLLINGPANEL_NO_ANSWER)
					: r.getKey().toString();
			text.append(text.length() == 0 ? "" : "   ")
					.append(i18n.getString(StringsProperties.POLLINGPANEL_COUNT, answer, r.getValue()));
		}
		SwingRunnerSupport.invokeLater(() -> counts.setText(text.toString()));
	}

	private void refresh()
	{
		show.setEnabled(session.isChair(session.getMe()));
		show.setSelected(model.isPollingVisible());
	}
}
