/*
 * Builds the sidebar panel that lists the session's participants and breakout rooms under a header
 * with the main room name and a participant count. Injected init methods wire it up: initSession
 * installs drag-and-drop handlers and room and participant listeners, and addNotify adds
 * permission and annotation listeners once. All of these read the session field, so initSession
 * has to run first. Session callbacks don't touch the list model directly; they queue each change
 * through SwingRunnerSupport.invokeLater. In the other direction, list selection changes are split
 * into participants and rooms and pushed to the ParticipantSelectionAPI.
 */
package com.dormelio.classroom.swing.participant;

import com.dormelio.classroom.swing.ParticipantGestureListener;
import com.dormelio.classroom.swing.location.GlobalPermissionsSupport;
import com.dormelio.framework.session.CRAnnotation;
import com.dormelio.framework.session.CRParticipant;
import com.dormelio.framework.session.CRPermission;
import com.dormelio.framework.session.CRPermissionScope;
import com.dormelio.framework.session.CRRoom;
import com.dormelio.framework.session.CRSession;
import com.dormelio.framework.session.listener.CRAnnotationChangeListener;
import com.dormelio.framework.session.listener.CRParticipantAdapter;
import com.dormelio.framework.session.listener.CRPermissionChangeListener;
import com.dormelio.framework.session.listener.CRRoomListener;
import com.dormelio.framework.session.listener.event.CRAnnotationChangeEvent;
import com.dormelio.framework.session.listener.event.CRParticipantEvent;
import com.dormelio.framework.session.listener.event.CRPermissionChangeEvent;
import com.dormelio.framework.session.listener.event.CRPermissionChangeEventType;
import com.dormelio.framework.session.listener.event.CRRoomEvent;
import com.dormelio.groupware.imps.ParticipantSelectionAPI;
import com.dormelio.util.I18n;
import com.dormelio.util.I18nProvider;
import com.dormelio.util.SwingRunnerSupport;
import com.google.inject.Inject;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This class implements the panel that displays the participant list.
 */
public class ParticipantListPanel extends JPanel
{
    /**
     * Top row of the panel. It holds the room name and count labels, takes drops through its
     * transfer handler, and gains the global permissions panel on its east side while the local
     * participant has the chair permission.
     */
    private JPanel header;
    private GlobalPermissionsSupport globalPermissionsSupport;
    private JLabel roomNameLabel;
    private JLabel participantCountLabel;
    /**
     * Shows participants and breakout rooms. Every session callback casts getModel() to
     * ParticipantListModel before it adds, removes or updates entries.
     */
    private ParticipantList list;
    private CRSession session;
    private I18n i18n;
    /**
     * Created in initSession and null until then, so the gesture listener methods below depend on
     * that call.
     */
    private ParticipantHeaderTransferHandler headerTransferHandler;
    private ParticipantListTransferHandler listTransferHandler;
    private ParticipantSelectionAPI participantSelectionAPI;
    /**
     * Set on the first addNotify, so later remove/add cycles of the panel don't register the
     * permission and annotation listeners a second time.
     */
    private boolean sessionListenersAdded;
    /**
     * Running total of visible participants. It starts at 0 and moves by +1 or -1 for each add or
     * remove event.
     */
    private int participantCount;

    /**
     * Create a <code>ParticipantListPanel</code> instance.
     */
    public ParticipantListPanel()
    {
        super(new BorderLayout());
        setBorder(UIManager.getBorder("SideBar.contentBorder"));
        // The panel is non-opaque, so super.paintComponent leaves the background alone and the
        // fill in paintComponent below paints it.
        setOpaque(false);

        header = new JPanel(new BorderLayout(4, 0));
        header.setBorder(BorderFactory.createEmptyBorder(4, 4, 1, 4));
        header.setOpaque(false);
        add(header, BorderLayout.NORTH);

        roomNameLabel = new JLabel();
        Font f = roomNameLabel.getFont();
        // Shrinks the label font to eleven twelfths using integer arithmetic. For example, size 12
        // becomes 11 and size 13 becomes 143 / 12 = 11. The count label reuses this font.
        f = new Font(f.getFamily(), f.getStyle(), f.getSize() * 11 / 12);
        roomNameLabel.setFont(f);
        roomNameLabel.setForeground(UIManager.getColor("Participant.roomNameForeground"));
        header.add(roomNameLabel, BorderLayout.WEST);

        participantCountLabel = new JLabel();
        participantCountLabel.setFont(f);
        participantCountLabel.setForeground(UIManager.getColor("Participant.participantCountForeground"));
        header.add(participantCountLabel, BorderLayout.CENTER);

        // Selection changes are forwarded to the selection API. The transfer handler is attached
        // later, in initSession.
        list = new ParticipantList();
        list.addListSelectionListener(new ListSelectionListener()
        {
            @Override
            public void valueChanged(ListSelectionEvent e)
            {
                /* Only the final value change matters; value changes
                 * while the event is adjusting are ignored.
                 */
                if (e.getValueIsAdjusting())
                {
                    return;
                }

                /* Without a selection API there's nothing for us to do.
                 */
                if (participantSelectionAPI == null)
                {
                    return;
                }

                // Selections are dropped while no session has been injected or the local
                // participant isn't known yet.
                if (session == null) return;
                CRParticipant me = session.getMe();
                if (me == null) return;

                /* Create Lists for the selected Participants and Rooms.
                 */
                ArrayList<CRParticipant> ps = new ArrayList<CRParticipant>();
                ArrayList<CRRoom> rs = new ArrayList<CRRoom>();
                // Selected values may mix participants and rooms. Each one goes into its own list
                // by type, and values of any other type are skipped.
                for (Object obj : list.getSelectedValues())
                {
                    if (obj instanceof CRParticipant)
                    {
                        ps.add((CRParticipant)obj);
                    }
                    else if (obj instanceof CRRoom)
                    {
                        rs.add((CRRoom)obj);
                    }
                }

                /* Publish the new selection.
                 */
                participantSelectionAPI.setSelectedParticipants(ps);
                participantSelectionAPI.setSelectedRooms(rs);
            }
        });

        JScrollPane sp = new JScrollPane(list,
                                         ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                         ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // Lets the scroll pane shrink to 72 by 32 pixels inside the border layout. Its empty
        // borders keep the list flush with the panel.
        sp.setMinimumSize(new Dimension(72, 32));
        sp.setBorder(BorderFactory.createEmptyBorder());
        sp.setViewportBorder(BorderFactory.createEmptyBorder());
        add(sp, BorderLayout.CENTER);
    }

    /**
     * Stores the session that the selection listener, addNotify and every callback read, so it
     * must be injected before the panel becomes displayable. It also creates the transfer handlers
     * that the gesture listener methods need.
     */
    @Inject
    public void initSession(CRSession session)
    {
        this.session = session;

        headerTransferHandler = new ParticipantHeaderTransferHandler(session);
        header.setTransferHandler(headerTransferHandler);

        listTransferHandler = new ParticipantListTransferHandler(session);
        list.setTransferHandler(listTransferHandler);
        list.setDragEnabled(true);

        // Room events for the main room are ignored; only breakout rooms become list entries.
        session.addRoomListener(new CRRoomListener()
        {
            @Override
            public void onRoomCreated(CRRoomEvent e)
            {
                final CRRoom r = e.getRoom();
                if (!r.isMain())
                {
                    // The room is held in a final local so the queued runnable can apply the
                    // change later, rather than inside the session callback.
                    SwingRunnerSupport.invokeLater(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            /* Breakout Rooms are shown expanded only if
                             * 'me' is a chair.
                             */
                            boolean expanded = false;
                            // The chair check runs when the runnable executes, so it reflects the
                            // local participant's state at that moment, not at event time.
                            CRParticipant me = session.getMe();
                            if (me != null && me.isChair())
                            {
                                expanded = true;
                            }

                            ParticipantListModel m = (ParticipantListModel)
                                                     list.getModel();
                            m.add(r, expanded);
                        }
                    });
                }
            }

            @Override
            public void onRoomDeleted(CRRoomEvent e)
            {
                final CRRoom r = e.getRoom();
                if (!r.isMain())
                {
                    SwingRunnerSupport.invokeLater(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            ParticipantListModel m = (ParticipantListModel)
                                                     list.getModel();
                            m.remove(r);
                        }
                    });
                }
            }

            @Override
            public void onRoomRenamed(CRRoomEvent e)
            {
                final CRRoom r = e.getRoom();
                if (!r.isMain())
                {
                    SwingRunnerSupport.invokeLater(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            ParticipantListModel m = (ParticipantListModel)
                                                     list.getModel();
                            // Renames refresh the existing entry with the same true flag used for
                            // participant renames and for chair or hand-raise changes.
                            m.update(r, true);
                        }
                    });
                }
            }
        });

        session.addParticipantListener(new CRParticipantAdapter()
        {
            @Override
            public void onParticipantAdded(CRParticipantEvent e)
            {
                final CRParticipant p = e.getParticipant();

                /* if this participant is visible, add it to the
                 * participant list model and increment the participant
                 * count shown as text.
                 */
                if (p.isVisible())
                {
                    SwingRunnerSupport.invokeLater(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The label and the model change in the same queued runnable. Hidden
                            // participants are filtered out here and in the removal handler, so
                            // the count follows visible entries; for example, three visible joins
                            // and one leave show 2.
                            updateParticipantCount(1);

                            ParticipantListModel m = (ParticipantListModel)
                                                     list.getModel();
                            m.add(p);
                        }
                    });
                }
            }

            @Override
            public void onParticipantRemoved(CRParticipantEvent e)
            {
                final CRParticipant p = e.getParticipant();

                /* if this participant is visible, remove it from the
                 * list and decrement the participant count shown as text.
                 */
                if (p.isVisible())
                {
                    SwingRunnerSupport.invokeLater(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            updateParticipantCount(-1);

                            ParticipantListModel m = (ParticipantListModel)
                                                     list.getModel();
                            m.remove(p);
                        }
                    });
                }
            }

            @Override
            public void onParticipantRenamed(CRParticipantEvent e)
            {
                final CRParticipant p = e.getParticipant();

                /* If this participant is visible, update its entry in the
                 * participant list.
                 */
                if (p.isVisible())
                {
                    SwingRunnerSupport.invokeLater(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            ParticipantListModel m = (ParticipantListModel)
                                                     list.getModel();
                            m.update(p, true);
                        }
                    });
                }
            }

            // A move to another room is handled as an update of the participant's entry, not as a
            // remove plus add, so the count stays unchanged.
            @Override
            public void onParticipantJoinedRoom(CRParticipantEvent e)
            {
                final CRParticipant p = e.getParticipant();

                /* If this participant is visible, update its entry in the
                 * participant list.
                 */
                if (p.isVisible())
                {
                    SwingRunnerSupport.invokeLater(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            ParticipantListModel m = (ParticipantListModel)
                                    list.getModel();
                            m.update(p, true);
                        }
                    });
                }
            }
        });
    }

    @Inject
    public void initI18n(I18nProvider provider)
    {
        // updateParticipantCount also uses this i18n object, so this injection has to happen
        // before any queued participant add or remove runs.
        i18n = provider.get(this);
        roomNameLabel.setText(i18n.getString(StringsProperties.PARTICIPANTLIST_MAIN_ROOM));
    }

    @Inject
    public void initParticipantSelectionAPI(ParticipantSelectionAPI
                                            participantSelectionAPI)
    {
        // May stay null, in which case the selection listener ignores selection changes.
        this.participantSelectionAPI = participantSelectionAPI;
    }

    @Inject
    public void initProfilePopupClerk(ProfilePopupClerk profilePopupClerk)
    {
        // Hands the list to the clerk; this panel keeps no reference to the clerk.
        profilePopupClerk.setParticipantList(list);
    }

    @Inject
    public void initGlobalPermissionsSupport(GlobalPermissionsSupport globalPermissionsSupport)
    {
        // Its panel is added to or removed from the header when the local participant's chair
        // permission value changes.
        this.globalPermissionsSupport = globalPermissionsSupport;
    }
    /**
     * Get the participant pop-up menu.
     *
     * @return an instance of a participant pop-up menu.
     */
    public JPopupMenu getParticipantMenu()
    {
        return (list.getParticipantMenu());
    }

    /**
     * Get the room pop-up menu.
     *
     * @return an instance of a room pop-up menu.
     */
    public JPopupMenu getRoomMenu()
    {
        return (list.getRoomMenu());
    }

    /**
     * Update the participant count label by the given count delta.
     *
     * @param delta the delta to change the count by, whether positive or
     *              negative.
     */
    private void updateParticipantCount(int delta)
    {
        // Called only from the queued participant runnables, with +1 or -1. The new total is
        // passed as a string argument to the localized count text; for example, 4 becomes "4".
        participantCount += delta;
        participantCountLabel.setText(i18n.getString(
                StringsProperties.PARTICIPANTLIST_PARTICIPANT_COUNT,
                new Object[] { String.valueOf(participantCount) }));
    }

    /**
     * The permission and annotation listeners are registered the first time the panel joins a
     * displayable hierarchy. They use the session injected by initSession.
     */
    @Override
    public void addNotify()
    {
        // super.addNotify runs before the guard, so the component becomes displayable on every
        // call; only the listener registration is skipped after the first call.
        super.addNotify();

        if (sessionListenersAdded)
        {
            return;
        }
        // Set before registration, so any later addNotify returns above, even after the panel has
        // been removed from its parent and added again.
        sessionListenersAdded = true;

        // Chair permission listener. Only participant-scoped values are handled: the participant's
        // entry is refreshed, and for the local participant the header gains or loses the global
        // permissions panel.
        CRPermissionChangeListener pl = new CRPermissionChangeListener()
        {
            @Override
            public void onPermissionValueChange(CRPermissionChangeEvent e)
            {
                CRPermission perm = (CRPermission) e.getSource();
                if (perm.getScope() == CRPermissionScope.PARTICIPANT)
                {
                    // The permission's ID is used as a participant ID to look up the participant.
                    final CRParticipant p = session.getParticipantById(perm.getID());
                    if (p.isVisible())
                    {
                        SwingRunnerSupport.invokeLater(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                /* The chair permission of this participant
                                 * changed, so update its entry in the list.
                                 */
                                ParticipantListModel m = (ParticipantListModel)
                                                         list.getModel();
                                m.update(p, true);
                            }
                        });
                    }
                    // The visible check and the local-participant check are independent, so both
                    // branches can run for the same event.
                    if (p.isMe())
                    {
                        // The new value is read now and captured, so the queued runnable uses the
                        // value from this event.
                        final boolean chair = perm.getValue();
                        SwingRunnerSupport.invokeLater(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (chair)
                                {
                                    header.add(globalPermissionsSupport.getPanel(), BorderLayout.EAST);
                                }
                                else
                                {
                                    header.remove(globalPermissionsSupport.getPanel());
                                }
                                // Revalidate makes the header lay out again after a child is added
                                // or removed; repaint redraws the changed area.
                                header.revalidate();
                                header.repaint();
                            }
                        });
                    }
                }
            }

            // Default changes of the chair permission are not handled.
            @Override
            public void onPermissionDefaultChange(CRPermissionChangeEvent e)
            {
            }
        };
        session.addPermissionChangeListener("ChairPermission", pl);

        // Shared listener for the seven media and feature permissions registered below. A value
        // change refreshes the participant's entry with the false flag.
        pl = new CRPermissionChangeListener()
        {
            @Override
            public void onPermissionValueChange(CRPermissionChangeEvent e)
            {
                CRPermission perm = (CRPermission)e.getSource();
                if (perm.getScope() == CRPermissionScope.PARTICIPANT)
                {
                    final CRParticipant p = session.getParticipantById(perm.getID());
                    if (p.isVisible())
                    {
                        SwingRunnerSupport.invokeLater(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                ParticipantListModel m = (ParticipantListModel)
                                                         list.getModel();
                                m.update(p, false);
                            }
                        });

                        // Runs directly in the callback, outside the queued runnable. It runs only
                        // when the local participant is visible and the changed permission is the
                        // chat one.
                        if ("ChatPermission".equals(perm.getName()) && p.isMe())
                        {
                            list.setCanSendPrivate(perm.getValue());
                        }
                    }
                }
            }

            @Override
            public void onPermissionDefaultChange(CRPermissionChangeEvent e)
            {
                CRPermission perm = (CRPermission) e.getSource();
                if (perm.getScope() == CRPermissionScope.PARTICIPANT)
                {
                    boolean permValue = false;
                    // Only a FALSE_TO_TRUE change turns the group's icons on; any other change
                    // type leaves permValue false.
                    if (e.getValueChange().equals(CRPermissionChangeEventType.FALSE_TO_TRUE))
                    {
                        permValue = true;
                    }
                    // Icons are set through a static method keyed by the permission's group. The
                    // whole list is then repainted here in the callback, not through a queued
                    // runnable.
                    GlobalPermissionsSupport.setIcons(perm.getGroup(), permValue);
                    list.repaint();
                }
            }
        };
        session.addPermissionChangeListener("AudioPermission", pl);
        session.addPermissionChangeListener("VideoPermission", pl);
        session.addPermissionChangeListener("ChatPermission", pl);
        session.addPermissionChangeListener("AppSharePermission", pl);
        session.addPermissionChangeListener("WhiteBoardPermission", pl);
        session.addPermissionChangeListener("WebTourPermission", pl);
        session.addPermissionChangeListener("CaptionPermission", pl);

        // Hand-raise listener: the participant is found by the annotation's ID and, if visible,
        // its entry is refreshed with the true flag.
        CRAnnotationChangeListener al = new CRAnnotationChangeListener()
        {
            @Override
            public void onAnnotationValueChange(CRAnnotationChangeEvent e)
            {
                CRAnnotation a = e.getNewAnnotation();
                final CRParticipant p = session.getParticipantById(a.getID());
                if (p.isVisible())
                {
                    SwingRunnerSupport.invokeLater(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            /* The hand-raise annotation of this participant
                             * changed, so update its entry in the list.
                             */
                            ParticipantListModel m = (ParticipantListModel)
                                                     list.getModel();
                            m.update(p, true);

                        }
                    });
                }
            }
        };
        session.addAnnotationChangeListener("HandRaiseAnnotation", al);

        // One listener instance is shared by the twenty-one activity, lag, setup and status
        // annotation names registered below.
        al = new CRAnnotationChangeListener()
        {
            @Override
            public void onAnnotationValueChange(CRAnnotationChangeEvent e)
            {
                CRAnnotation a = e.getNewAnnotation();
                final CRParticipant p = session.getParticipantById(a.getID());
                if (p.isVisible())
                {
                    SwingRunnerSupport.invokeLater(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            /* An activity annotation changed; update the
                             * participant and its breakout room, if any.
                             */
                            ParticipantListModel m = (ParticipantListModel)
                                                     list.getModel();
                            m.update(p, false);

                            // The participant's room entry is refreshed too. A null room or the
                            // main room is skipped, matching the room listener, which never adds
                            // the main room.
                            CRRoom r = p.getRoom();
                            if (r != null && !r.isMain())
                            {
                                m.update(r, false);
                            }
                        }
                    });
                }
            }
        };
        session.addAnnotationChangeListener("AudioActivityAnnotation", al);
        session.addAnnotationChangeListener("AudioLagAnnotation", al);
        session.addAnnotationChangeListener("VideoActivityAnnotation", al);
        session.addAnnotationChangeListener("VideoLagAnnotation", al);
        session.addAnnotationChangeListener("ChatActivityAnnotation", al);
        session.addAnnotationChangeListener("ChatLagAnnotation", al);
        session.addAnnotationChangeListener("AppShareActivityAnnotation", al);
        session.addAnnotationChangeListener("AppShareLagAnnotation", al);
        session.addAnnotationChangeListener("WhiteboardActivityAnnotation", al);
        session.addAnnotationChangeListener("WhiteboardLagAnnotation", al);
        session.addAnnotationChangeListener("WebTourActivityAnnotation", al);
        session.addAnnotationChangeListener("WebTourLagAnnotation", al);
        session.addAnnotationChangeListener("CaptionActivityAnnotation", al);
        session.addAnnotationChangeListener("CaptionLagAnnotation", al);
        session.addAnnotationChangeListener("TelephonyActivityAnnotation", al);
        session.addAnnotationChangeListener("TelephonyLagAnnotation", al);
        session.addAnnotationChangeListener("AudioSetupAnnotation", al);
        session.addAnnotationChangeListener("PollingAnnotation", al);
        session.addAnnotationChangeListener("AwayAnnotation", al);
        session.addAnnotationChangeListener("EmoticonAnnotation", al);
        session.addAnnotationChangeListener("ProfilePictureAnnotation", al);
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);

        // Fills the panel inside a one-pixel margin with the list's background. For example, a 200
        // by 100 panel gets fillRect(1, 1, 198, 98), so the area around the scroll pane matches
        // the list.
        g.setColor(list.getBackground());
        g.fillRect(1, 1, getWidth() - 2, getHeight() - 2);
    }

    /**
     * Add the given {@link ParticipantGestureListener} instance to this
     * panel.
     *
     * @param l the participant gesture listener to add.
     */
    public void addParticipantGestureListener(ParticipantGestureListener l)
    {
        // The listener is registered with both transfer handlers and the list, so initSession must
        // have run first, or the handler fields are still null.
        headerTransferHandler.addParticipantGestureListener(l);
        listTransferHandler.addParticipantGestureListener(l);
        list.addParticipantGestureListener(l);
    }

    /**
     * Remove the given {@link ParticipantGestureListener} instance from this
     * panel.
     *
     * @param l the participant gesture listener to remove.
     */
    public void removeParticipantGestureListener(ParticipantGestureListener l)
    {
        // Mirrors the add method over the same three targets.
        headerTransferHandler.removeParticipantGestureListener(l);
        listTransferHandler.removeParticipantGestureListener(l);
        list.removeParticipantGestureListener(l);
    }

    /**
     * Request first focus to the participant list component.
     *
     * @return true if the request was issued successfully, or false if there's
     * no component in this panel than can accept the focus.
     */
    public boolean requestFirstFocus()
    {
        // Returns true once focus has been requested, without checking whether requestFocus
        // actually succeeded.
        if (list.isFocusable() && list.isEnabled())
        {
            list.requestFocus();
            return true;
        }

        return false;
    }
}
