/*
 * Builds a Swing editor for one UamsUser, laid out as three tabs: account details (general info,
 * credentials, status flags and expiration), roles, and properties. The inner panels read and
 * write the outer m_user field directly. The user therefore has to be set, by the constructor or
 * by setObject, before the panels can show anything. While m_user is null, every reset and every
 * check box or button handler returns without doing anything. setObject swaps in a new user and
 * calls reset, which passes down to each sub-panel's reset to reload its fields and tables. Each
 * edit made from a check box or button is followed by fireChange.
 */
package mellano.uamsimpl.client.ejb.admin;

import mellano.uams.UamsCredential;
import mellano.uams.UamsExpirable;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsProperties;
import mellano.uams.UamsUser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class WUserPanel extends WUamsObjPanel
{
	/**
	 * The user being edited, taken from m_obj.getObject(); setObject and the second constructor
	 * always replace both together.
	 */
	protected UamsUser m_user;
	protected WUserObject m_obj;
	private AccountPanel m_AccountPanel;
	private RolesPanel m_RolesPanel;
	private PropertiesPanel m_PropsPanel;

	/**
	 * With no user set, every panel's reset returns early, so the fields and tables stay empty
	 * until setObject is called.
	 */
	WUserPanel()
	{
		super();
		createPane();
	}

	WUserPanel(WUserObject u)
	{
		super();
		m_obj = u;
		// m_user must be assigned before createPane. The panel constructors and the final reset
		// read it: RolesPanel and PropertiesPanel fill their tables, and FlagsPanel decides
		// whether to enable its date button.
		m_user = (UamsUser) m_obj.getObject();
		createPane();
	}

	/**
	 * Keeps the existing panels and only reloads them through reset; a null argument fails at
	 * getObject.
	 */
	public void setObject(WUserObject u)
	{
		m_obj = u;
		m_user = (UamsUser) m_obj.getObject();
		reset();
	}

	class MyChangeListener implements ChangeListener
	{
		public void stateChanged(ChangeEvent e)
		{
			JTabbedPane pane = (JTabbedPane) e.getSource();
			int index = pane.getSelectedIndex();

			switch (index)
			{
			case 0:
				break;
			case 1:
				break;
			case 2:
				break;
			}
		}
	}

	/**
	 * Creates the three tab panels in order and then resets them. The tables are already filled by
	 * their constructors, so this final reset mainly loads the general, credential and flag
	 * fields.
	 */
	void createPane()
	{
		// Create a multiplexor ...

		tabbedPane = new JTabbedPane();

		// Create and add the different panels to the tabbed pane
		Icon icon = null;

		m_AccountPanel = new AccountPanel();
		tabbedPane.addTab("Account", icon, m_AccountPanel, "Account info ");
		tabbedPane.setSelectedIndex(0);

		m_RolesPanel = new RolesPanel();
		tabbedPane.addTab("Roles", icon, m_RolesPanel, "Roles info ");

		m_PropsPanel = new PropertiesPanel();
		tabbedPane.addTab("Properties", icon, m_PropsPanel, "Properties info ");

		MyChangeListener chListener = new MyChangeListener();

		tabbedPane.addChangeListener(chListener);

		reset();
	}

	/**
	 * Passes the reset to each tab in turn; every sub-panel reset returns early when m_user is
	 * null.
	 */
	void reset()
	{
		m_AccountPanel.reset();

		m_RolesPanel.reset();

		m_PropsPanel.reset();
	}

	/**
	 * Arranges three boxes on one grid-bag: general at column 0 row 0, credentials below it at row
	 * 1, and flags in column 1 spanning both rows.
	 */
	class AccountPanel extends JPanel
	{
		GeneralPanel m_GeneralPanel = null;
		CredentialsPanel m_CredPanel = null;
		FlagsPanel m_FlagsPanel = null;

		AccountPanel()
		{
			super();

			setLayout(new GridLayout(0, 1, 12, 12));

			setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

			JPanel panel = new JPanel();

			GridBagLayout gridbag = new GridBagLayout();

			GridBagConstraints c = new GridBagConstraints();

			panel.setLayout(gridbag);

			m_GeneralPanel = new GeneralPanel();
			c.gridx = 0;
			c.gridy = 0;
			gridbag.setConstraints(m_GeneralPanel, c);
			panel.add(m_GeneralPanel);

			m_CredPanel = new CredentialsPanel();
			c.gridx = 0;
			c.gridy = 1;
			gridbag.setConstraints(m_CredPanel, c);
			panel.add(m_CredPanel);

			m_FlagsPanel = new FlagsPanel();
			c.gridx = 1;
			c.gridy = 0;
			// gridheight 2 lets the flags box run the full height of the two stacked boxes on the
			// left. It is set last because the shared constraints object would otherwise carry it
			// to the other two boxes.
			c.gridheight = 2;
			c.anchor = GridBagConstraints.NORTHWEST;
			gridbag.setConstraints(m_FlagsPanel, c);
			panel.add(m_FlagsPanel);

			JPanel p = new JPanel(new GridLayout(0, 1, 12, 12));
			p.add(panel);
			JPanel p1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
			// p1 uses FlowLayout, which ignores the EAST constraint and simply left-aligns the
			// content at its preferred size inside the scroll pane.
			p1.add(p, BorderLayout.EAST);
			add(new JScrollPane(p1));
		}

		void reset()
		{
			m_GeneralPanel.reset();
			m_CredPanel.reset();
			m_FlagsPanel.reset();

		}
	}

	/**
	 * Read-only summary of the user's name, login times and bad-login count.
	 */
	class GeneralPanel extends JPanel
	{
		private JTextField m_Name = null;
		private JTextField m_LastLog = null;
		private JTextField m_LastBadLog = null;
		private JTextField m_BadLogCount = null;

		GeneralPanel()
		{
			super();

			setBorder(BorderFactory.createEmptyBorder());
			setBounds(12, 12, 12, 12);
			setLayout(new GridLayout(0, 1, 12, 12));

			JPanel panel = new JPanel();

			GridBagLayout gridbag = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();
			// Horizontal fill lets every text field stretch to the width of the column, which
			// m_Name's preferred width of 220 sets.
			c.fill = GridBagConstraints.HORIZONTAL;

			panel.setLayout(gridbag);
			panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

			JLabel name = new JLabel("Name", SwingConstants.LEFT);
			name.setPreferredSize(new Dimension(100, 20));
			c.gridx = 0;
			c.gridy = 0;
			gridbag.setConstraints(name, c);
			panel.add(name);

			m_Name = new JTextField();;
			m_Name.setEditable(false);
			m_Name.setPreferredSize(new Dimension(220, 20));
			c.gridx = 1;
			c.gridy = 0;
			// The constraints object is shared, so insets are set again before every add. Label
			// rows use a 12 pixel top gap only. Field rows also add 12 pixels on the left, which
			// keeps the two columns apart.
			c.insets = new Insets(0, 12, 0, 0);
			gridbag.setConstraints(m_Name, c);
			panel.add(m_Name);

			JLabel lastLog = new JLabel("Last login", SwingConstants.LEFT);
			c.gridx = 0;
			c.gridy = 1;
			c.insets = new Insets(12, 0, 0, 0);
			gridbag.setConstraints(lastLog, c);
			panel.add(lastLog);

			m_LastLog = new JTextField();
			m_LastLog.setEditable(false);
			c.gridx = 1;
			c.gridy = 1;
			c.insets = new Insets(12, 12, 0, 0);
			gridbag.setConstraints(m_LastLog, c);
			panel.add(m_LastLog);

			JLabel lastBadLog = new JLabel("Last bad login", SwingConstants.LEFT);
			c.gridx = 0;
			c.gridy = 2;
			c.insets = new Insets(12, 0, 0, 0);
			gridbag.setConstraints(lastBadLog, c);
			panel.add(lastBadLog);

			m_LastBadLog = new JTextField();
			m_LastBadLog.setEditable(false);
			c.gridx = 1;
			c.gridy = 2;
			c.insets = new Insets(12, 12, 0, 0);
			gridbag.setConstraints(m_LastBadLog, c);
			panel.add(m_LastBadLog);

			JLabel badLogCount = new JLabel("Bad login count", SwingConstants.LEFT);

			c.gridx = 0;
			c.gridy = 3;
			c.insets = new Insets(12, 0, 0, 0);
			gridbag.setConstraints(badLogCount, c);
			panel.add(badLogCount);

			m_BadLogCount = new JTextField();
			m_BadLogCount.setEditable(false);
			c.gridx = 1;
			c.gridy = 3;
			c.insets = new Insets(12, 12, 0, 0);
			gridbag.setConstraints(m_BadLogCount, c);
			panel.add(m_BadLogCount);

			JPanel p = new JPanel();
			p.setBorder(BorderFactory.createTitledBorder("General"));
			p.add(panel);
			JPanel p1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
			p1.add(p, BorderLayout.EAST);
			add(p1);
		}

		void reset()
		{
			if (m_user == null)
				return;

			// getLoginDate(true) feeds the "Last login" field and getLoginDate(false) feeds "Last
			// bad login"; both are millisecond timestamps.
			Date last_login = new Date(m_user.getLoginDate(true));

			Date last_bad_login = new Date(m_user.getLoginDate(false));

			m_Name.setText(m_user.getName());
			// A timestamp of exactly 0 shows "N/A". Any other value is shown with Date.toString in
			// the default time zone.
			m_LastLog.setText(last_login.getTime() == 0 ? "N/A" : last_login.toString());
			m_LastBadLog.setText(last_bad_login.getTime() == 0 ? "N/A" : last_bad_login.toString());

			// Adding an empty string turns the numeric count into its decimal text.
			String cs = m_user.getBadLoginCount() + "";
			m_BadLogCount.setText(cs);
		}
	}

	/**
	 * Check boxes mirror single account flag bits on the user, and the date button sets the user's
	 * expiration.
	 */
	class FlagsPanel extends JPanel
	{
		private JCheckBox disabled;
		private JCheckBox locked;
		private JCheckBox active;
		private JCheckBox neverExpired;
		private JTextField dateField;
		private JButton dateButton;
		/**
		 * Set to true while reset calls setSelected. setSelected fires item events, and without
		 * this guard reset would write the same flags back to the user and call fireChange.
		 */
		private boolean fromReset = false;

		class CheckBoxListener implements ItemListener
		{

			public void itemStateChanged(ItemEvent e)
			{
				if (m_user == null || fromReset)
					return;
				// 1 when the box became selected, 0 when it was cleared.
				int selected = e.getStateChange() == ItemEvent.DESELECTED ? 0 : 1;
				ItemSelectable chBox = e.getItemSelectable();
				// The mask gets exactly one bit, taken from the box that fired. For example,
				// ticking Locked makes mask ACCOUNT_LOCKED and leads to setFlags(ACCOUNT_LOCKED).
				long mask = 0;
				if (chBox == disabled)
					mask |= UamsUser.ACCOUNT_DISABLED;
				else if (chBox == locked)
				{
					mask |= UamsUser.ACCOUNT_LOCKED;
					// Clearing Locked also resets the bad-login count to zero; ticking Locked
					// leaves the count as it is.
					if (selected == 0)
						m_user.setBadLoginCount(0);
				}
				else if (chBox == active)
					mask |= UamsUser.ACCOUNT_ACTIVE;
				else if (chBox == neverExpired)
				{
					mask |= UamsUser.ACCOUNT_NEVER_EXPIRED;
					// Ticking Never Expired disables New date, and clearing it enables the button
					// again, so the date can only be edited while the account can expire.
					if (selected != 0)
					{
						dateButton.setEnabled(false);
					}
					else
						dateButton.setEnabled(true);
				}

				// A selected box sets its bit and a cleared box clears it; other bits are
				// untouched.
				if (selected != 0)
				{
					m_user.setFlags(mask);
				}
				else
					m_user.clearFlags(mask);
				fireChange();
			}

		}

		FlagsPanel()
		{
			super();

			setBorder(BorderFactory.createEmptyBorder());
			setBounds(12, 12, 12, 12);
			setLayout(new GridLayout(0, 1, 12, 12));

			// --
			// -- create the checkbox panel
			// --

			disabled = new JCheckBox("Disabled");
			locked = new JCheckBox("Locked");
			active = new JCheckBox("Active");
			neverExpired = new JCheckBox("Never  Expired");

			disabled.setMnemonic(KeyEvent.VK_D);
			locked.setMnemonic(KeyEvent.VK_L);
			active.setMnemonic(KeyEvent.VK_A);
			neverExpired.setMnemonic(KeyEvent.VK_N);

			CheckBoxListener chBoxListener = new CheckBoxListener();

			disabled.addItemListener(chBoxListener);
			locked.addItemListener(chBoxListener);
			active.addItemListener(chBoxListener);
			neverExpired.addItemListener(chBoxListener);

			// --
			// -- create the date panel
			// --

			dateField = new JTextField();

			dateField.setEditable(false);
			dateField.setPreferredSize(new Dimension(220, 20));

			dateButton = new JButton("New date");

			// The button is only disabled here when the panel is built with a user already set;
			// for later users, reset handles it.
			if (m_user != null && m_user.getFlags(UamsUser.ACCOUNT_NEVER_EXPIRED))
				dateButton.setEnabled(false);

			dateButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ev)
				{
					if (m_user == null)
						return;
					String enteredDate =
						JOptionPane.showInputDialog(tabbedPane, "Enter new expiration date ( dd/mm/yyyy )",
							"Create new date", JOptionPane.QUESTION_MESSAGE);

					if (enteredDate == null)
						return;
					// Strict parsing rejects impossible days such as day 31 in February instead of
					// rolling them into the next month.
					SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
					df.setLenient(false);

					Date pars = null;

					try
					{
						// The parsed date is midnight of that day in the default time zone. Its
						// millisecond value becomes the new expiration, and the field shows it.
						pars = df.parse(enteredDate);
						long lPars = pars.getTime();
						dateField.setText(pars.toString());
						m_user.setExpiration(lPars);
						fireChange();

					} catch (ParseException e)
					{
						// On a parse failure the user and the field are left unchanged.
						JOptionPane.showMessageDialog(tabbedPane, "Illegal date");
					}

				}
			});

			// --
			// -- add all the panels and show them in a titledborder pane
			// --

			JPanel chBox = new JPanel(new GridLayout(0, 1, 12, 12));

			chBox.add(disabled);
			chBox.add(locked);
			chBox.add(active);
			chBox.add(neverExpired);

			JPanel expr = new JPanel();

			GridBagLayout gridbag = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();

			c.fill = GridBagConstraints.HORIZONTAL;

			expr.setLayout(gridbag);

			c.gridx = 0;
			c.gridy = 0;
			gridbag.setConstraints(dateField, c);
			expr.add(dateField);

			JPanel exprt = new JPanel(new FlowLayout(FlowLayout.RIGHT));

			JPanel p2 = new JPanel(new BorderLayout());

			exprt.add(dateButton);

			p2.add(exprt, BorderLayout.SOUTH);

			JPanel counter = new JPanel(new GridLayout(0, 1, 12, 12));

			counter.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
			counter.add(expr);
			counter.add(p2);

			JPanel exprap = new JPanel();

			exprap.setBorder(BorderFactory.createTitledBorder("Expiration Date"));
			exprap.add(counter);

			JPanel p1 = new JPanel(new FlowLayout(FlowLayout.LEFT));

			p1.add(exprap, BorderLayout.EAST);

			// Stacks the four check boxes above the titled expiration box, with the whole group
			// framed as "Status".
			JPanel statusChap = new JPanel(new GridLayout(0, 1, 12, 20));
			statusChap.setBorder(BorderFactory.createEmptyBorder(12, 12, 6, 12));
			statusChap.add(chBox);
			statusChap.add(p1);

			JPanel statusap = new JPanel();
			statusap.setBorder(BorderFactory.createTitledBorder("Status"));
			statusap.add(statusChap);

			JPanel respap = new JPanel(new FlowLayout(FlowLayout.LEFT));
			respap.add(statusap, BorderLayout.EAST);

			add(respap);
		}

		void reset()
		{
			if (m_user == null)
				return;

			// The button is enabled first and disabled again only if the new user has the
			// never-expired flag. This keeps one user's disabled button from carrying over to the
			// next.
			dateButton.setEnabled(true);

			fromReset = true;
			disabled.setSelected(m_user.getFlags(UamsUser.ACCOUNT_DISABLED));
			locked.setSelected(m_user.getFlags(UamsUser.ACCOUNT_LOCKED));
			active.setSelected(m_user.getFlags(UamsUser.ACCOUNT_ACTIVE));
			neverExpired.setSelected(m_user.getFlags(UamsUser.ACCOUNT_NEVER_EXPIRED));

			long expr = m_user.getExpiration();
			Date date = new Date(expr);
			// The stored expiration is shown even when the never-expired flag is set.
			dateField.setText(date.toString());
			if (m_user.getFlags(UamsUser.ACCOUNT_NEVER_EXPIRED))
				dateButton.setEnabled(false);
			fromReset = false;
		}

	}

	/**
	 * Shows the status and expiration of the user's credentials through the m_credentials wrapper,
	 * which is rebuilt on every reset and every new credential.
	 */
	class CredentialsPanel extends JPanel
	{
		private JTextField flags = null;
		private JTextField expiration = null;
		private WUamsCredential m_credentials;
		private JPasswordField psw;
		private JPasswordField psw2;
		private JTextField date;

		CredentialsPanel()
		{
			super();

			setBorder(BorderFactory.createEmptyBorder());
			setBounds(12, 12, 12, 12);
			setLayout(new GridLayout(0, 1, 12, 12));

			JPanel panel = new JPanel();

			GridBagLayout gridbag = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();
			c.fill = GridBagConstraints.HORIZONTAL;
			panel.setLayout(gridbag);

			flags = new JTextField();
			flags.setEditable(false);

			expiration = new JTextField();
			expiration.setEditable(false);

			JLabel status = new JLabel("Status");
			status.setPreferredSize(new Dimension(100, 20));
			c.gridx = 0;
			c.gridy = 0;
			gridbag.setConstraints(status, c);
			panel.add(status);

			flags.setPreferredSize(new Dimension(220, 20));
			c.gridx = 1;
			c.gridy = 0;
			c.insets = new Insets(0, 12, 0, 0);
			gridbag.setConstraints(flags, c);
			panel.add(flags);

			JLabel expirLabel = new JLabel("Expiration date");
			c.gridx = 0;
			c.gridy = 1;
			c.insets = new Insets(12, 0, 0, 0);
			gridbag.setConstraints(expirLabel, c);
			panel.add(expirLabel);

			c.gridx = 1;
			c.gridy = 1;
			c.insets = new Insets(12, 12, 0, 0);
			gridbag.setConstraints(expiration, c);
			panel.add(expiration);

			JButton newbutt = new JButton("New credentials");

			newbutt.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ev)
				{

					if (m_user == null)
						return;

					String[] tit =
						{
							"Enter new password",
							"Confirm new password",
							"Enter new date - dd/mm/yyyy",
							"( or '0' for NeverExpired )" };

					// Fresh fields are made for each dialog so earlier input never shows again.
					psw = new JPasswordField();

					psw2 = new JPasswordField();

					date = new JTextField();

					Object[] arr = { tit[0], psw, tit[1], psw2, tit[2], tit[3], date };

					String[] Options = { "OK", "Cancel" };

					// Only YES_OPTION, which has the same value as OK_OPTION, continues; Cancel or
					// closing the dialog returns.
					int status = WInputDialog.showOptionDialog("New Credentials", m_frame, m_AccountPanel, arr,
						JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);

					Object ret = null;

					if (status != JOptionPane.YES_OPTION)
						return;

					char[] stpsw = psw.getPassword();

					char[] st2 = psw2.getPassword();

					// Both entries are trimmed, so surrounding spaces are dropped and a password
					// of only spaces counts as blank.
					String tpsw = new String(stpsw).trim();

					String tpsw2 = new String(st2).trim();

					String seDate = date.getText().trim();

					// -1 marks "no date entered" until a date or "0" replaces it.
					long lseDate = -1L;

					if (tpsw.compareTo(tpsw2) != 0)
					{
						JOptionPane.showMessageDialog(tabbedPane, "You entered different passwords");
						return;
					}

					// A non-blank entry other than "0" must parse as dd/MM/yyyy, "0" selects
					// NEVER_EXPIRED, and a blank entry leaves -1.
					if (seDate != null && seDate.compareTo("") != 0 && seDate.compareTo("0") != 0)
					{

						SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
						df.setLenient(false);

						Date pars = null;
						try
						{
							pars = df.parse(seDate);
						} catch (ParseException e)
						{
							JOptionPane.showMessageDialog(tabbedPane, "You entered illegal date");
							return;
						}

						lseDate = pars.getTime();
					}
					else if (seDate != null && seDate.compareTo("0") == 0)
						lseDate = WUamsCredential.NEVER_EXPIRED;

					// This is reached only when the password is blank and no date was given. A
					// blank password with a date keeps the current password and sets only the date.
					if (lseDate == -1 && tpsw.compareTo("") == 0)
					{
						JOptionPane.showMessageDialog(tabbedPane, "Nothing to change");

						return;
					}

					// A new password with no date keeps the current expiration. For example,
					// password "abc" with a blank date builds a credential for "abc" with the
					// existing expiration value.
					if (lseDate == -1)
						lseDate = m_credentials.getExpiration();

					UamsCredential tcred = new UamsPasswordCredential(tpsw, lseDate);

					// With a blank password and a date, an existing expirable credential is reused
					// and only its expiration changes. Otherwise the credential built just above
					// is kept.
					if (tpsw.compareTo("") == 0 && m_credentials.m_cred instanceof UamsExpirable)
					{
						tcred = m_credentials.m_cred;
						((UamsExpirable) tcred).setExpiration(lseDate);
					}

					// The wrapper is rebuilt before the status text below so isExpiring and
					// isExpired judge the new credential.
					m_credentials = new WUamsCredential(tcred);

					m_user.setCredentials(tcred);
					fireChange();
					if (lseDate != WUamsCredential.NEVER_EXPIRED)
					{
						Date jd = new Date(lseDate);
						expiration.setText(jd.toString());
					}
					else
						expiration.setText("NEVER EXPIRED");

					// The checks run in order and each overwrites the last, so expired wins over
					// expiring, and expiring wins over active.
					String st = "CREDENTIALS ACTIVE";

					if (m_credentials.isExpiring())
						st = "CREDENTIALS EXPIRING";

					if (m_credentials.isExpired())
						st = "CREDENTIALS EXPIRED";

					flags.setText(st);

				}
			});

			JPanel panel13 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			JPanel panel14 = new JPanel(new BorderLayout());
			panel13.add(newbutt);
			panel14.add(panel13, BorderLayout.SOUTH);

			JPanel panel2 = new JPanel(new GridLayout(0, 1, 12, 12));
			panel2.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

			panel2.add(panel);
			panel2.add(panel14);

			JPanel credap = new JPanel();
			credap.setBorder(BorderFactory.createTitledBorder("Credentials"));
			credap.add(panel2);

			JPanel p1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
			p1.add(credap, BorderLayout.EAST);

			add(p1);
		}

		void reset()
		{
			if (m_user == null)
				return;

			UamsCredential cr = m_user.getCredentials();

			if (cr == null)
			{
				// A user without credentials gets a password credential built from the user name
				// and the expiration value 1L. It is stored on the user without calling
				// fireChange.
				cr = new UamsPasswordCredential(m_user.getName(), 1L);
				m_user.setCredentials(cr);
			}

			m_credentials = new WUamsCredential(cr);
			String st = "CREDENTIALS ACTIVE";

			if (m_credentials.isExpiring())
				st = "CREDENTIALS EXPIRING";

			if (m_credentials.isExpired())
				st = "CREDENTIALS EXPIRED";

			flags.setText(st);

			long ex = m_credentials.getExpiration();

			String exs;

			// NEVER_EXPIRED is shown as text; any other value is shown as a Date in the default
			// time zone.
			if (ex == WUamsCredential.NEVER_EXPIRED)
				exs = "NEVER EXPIRED";
			else
			{
				Date date = new Date(ex);
				exs = date.toString();
			}

			expiration.setText(exs);
		}
	}

	/**
	 * One-column table of role names, whose rows are added and removed in step with the user's
	 * roles.
	 */
	class RolesPanel extends JPanel
	{
		private JTable table;

		RolesPanel()
		{
			super();
			setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
			setBounds(12, 12, 12, 12);
			setLayout(new GridLayout(0, 1, 12, 12));
			// --
			// -- roles table
			// --

			Vector tab = new Vector();
			Vector header = new Vector();
			header.addElement("Role Name");

			WTableModel model = new WTableModel(tab, header);

			table = new JTable(model);

			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			// Fills the table at construction; this does nothing when no user is set yet.
			refillTable();

			JScrollPane sp = new JScrollPane(table);

			JButton addButton = new JButton("Add Role");

			addButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ev)
				{
					if (m_user == null)
						return;

					String[] Options = { "OK", "Cancel" };

					Object[] arr =
						{
							"Enter role name to add",
							roleComboBox,
							new JLabel(" "), };

					int status =
						WInputDialog.showOptionDialog("Add role", m_frame, m_PropsPanel, arr,
							JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);

					if (status != JOptionPane.YES_OPTION)
						return;

					// The chosen role name is trimmed, and a blank choice returns without changes.
					String st = ((String) roleComboBox.getSelectedItem()).trim();

					if (st == null || st.equals(""))
						return;

					// A row is only added when addRole succeeds, so the table never lists a role
					// twice; a false result is reported as a duplicate.
					if (m_user.addRole(st))
					{
						Vector vec = new Vector();
						vec.addElement(st);
						((WTableModel) table.getModel()).insertRow(vec);
						fireChange();
					}
					else
						JOptionPane.showMessageDialog(m_PropsPanel, "Object already has this role");
				}
			});

			JButton removeButton = new JButton("Remove Role");

			removeButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ev)
				{
					// getSelectedRow gives -1 when nothing is selected, and that case returns
					// below.
					int ind = table.getSelectedRow();

					if (m_user == null || ind < 0)
						return;

					// confirm selection
					int confirm =
						JOptionPane.showConfirmDialog(tabbedPane, "Are you sure you want to delete the selected role?",
							"Remove role", JOptionPane.YES_NO_OPTION);
					// Anything but YES, including closing the dialog, keeps the role.
					if (confirm != JOptionPane.YES_OPTION)
						return;
					// Column 0 of the selected row holds the role name passed to removeRole.
					Vector vec = (Vector) ((WTableModel) table.getModel()).getRow(ind);

					String st = (String) vec.elementAt(0);

					m_user.removeRole(st);
					((WTableModel) table.getModel()).deleteRow(ind);
					fireChange();
				}
			});

			JPanel buttonPanel2 = new JPanel(new FlowLayout(FlowLayout.CENTER));

			JPanel buttonPanel = new JPanel(new GridLayout(1, 0, 12, 12));

			buttonPanel.add(addButton);
			buttonPanel.add(removeButton);

			buttonPanel2.add(buttonPanel, BorderLayout.EAST);

			JPanel lay = new JPanel(new BorderLayout(20, 20));
			lay.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
			lay.add(sp, BorderLayout.CENTER);
			lay.add(buttonPanel2, BorderLayout.SOUTH);

			JPanel panel = new JPanel(new GridLayout(0, 1, 12, 12));
			panel.setBorder(BorderFactory.createTitledBorder("Roles"));
			panel.add(lay);

			add(panel);
		}

		/**
		 * Empties the table by removing row 0 until no rows remain, then adds one row per role in
		 * the order the enumeration gives.
		 */
		void refillTable()
		{

			if (m_user == null)
				return;

			while (table.getRowCount() > 0)
			{
				((WTableModel) table.getModel()).deleteRow(0);
			}

			Enumeration enm = m_user.getRoles();

			while (enm.hasMoreElements())
			{
				Vector vec = new Vector();
				Object role = enm.nextElement();
				vec.addElement(role);
				((WTableModel) table.getModel()).insertRow(vec);
			}
		}

		void reset()
		{
			refillTable();
		}
	}

	/**
	 * Two-column key/value table backed by m_properties; add and remove update the properties and
	 * the table together.
	 */
	class PropertiesPanel extends JPanel
	{
		private JTable table;
		/**
		 * Loaded from the user in refillTable, or created and attached when the user has none; add
		 * and remove operate on it.
		 */
		private UamsProperties m_properties;
		private JTextField key;
		private JTextField value;

		PropertiesPanel()
		{
			super();
			setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
			setBounds(12, 12, 12, 12);
			setLayout(new GridLayout(0, 1, 12, 12));

			// --
			// -- create the table of properties
			// --

			Vector tab = new Vector();
			Vector header = new Vector();
			header.addElement("Key");
			header.addElement("Value");

			WTableModel model = new WTableModel(tab, header);

			table = new JTable(model);

			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			refillTable();

			JScrollPane sp = new JScrollPane(table);

			JButton addButton = new JButton("Add Property");

			addButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ev)
				{

					String[] tit =
						{
							"Enter property type",
							"Enter new key",
							"Enter new value", };

					JTextField type = new JTextField();

					key = new JTextField();

					value = new JTextField();

					Object[] arr = { tit[0], type, tit[1], key, tit[2], value };

					String[] Options = { "OK", "Cancel" };

					if (m_user == null)
						return;

					int status =
						WInputDialog.showOptionDialog("New property", m_frame, m_PropsPanel, arr,
							JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);

					if (status != JOptionPane.YES_OPTION)
						return;

					// The type text chooses how parseString converts the value.
					String stype = type.getText();

					String skey = key.getText();

					String svalue = value.getText();

					// Only the key must be non-blank; an empty value is accepted.
					if (skey.trim().compareTo("") == 0)
					{
						JOptionPane.showMessageDialog(m_PropsPanel, "You entered illegal key");
						return;
					}

					Vector vec = new Vector();

					vec.addElement(skey);

					vec.addElement(svalue);

					Object ob;
					try
					{
						// For example, type "int" with value "12" stores Integer 12, while "int"
						// with "abc" throws NumberFormatException and nothing is stored.
						ob = parseString(stype, svalue);
					} catch (NumberFormatException e)
					{
						JOptionPane.showMessageDialog(m_PropsPanel, "You entered illegal value");
						return;
					}

					// A non-null result from put is taken as a replaced key. The old row is
					// deleted before the new one is appended, keeping one row per key, and the row
					// shows the typed text.
					Object ret = m_properties.put(skey, ob);

					if (ret != null)
					{
						int ind = ((WTableModel) table.getModel()).getRowIndex(skey);
						if (ind != -1)
							((WTableModel) table.getModel()).deleteRow(ind);
					}

					((WTableModel) table.getModel()).insertRow(vec);

					fireChange();

				}
			});

			JButton removeButton = new JButton("Remove Property");

			removeButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ev)
				{
					int ind = table.getSelectedRow();

					if (ind < 0 || m_user == null)
						return;

					// confirm selection
					int confirm =
						JOptionPane.showConfirmDialog(m_PropsPanel,
							"Are you sure you want to delete selected property", "Remove property",
							JOptionPane.YES_NO_OPTION);

					// Anything but YES, including closing the dialog, keeps the property.
					if (confirm != JOptionPane.YES_OPTION)
						return;
					// Column 0 holds the key used to remove the property.
					Vector vec = (Vector) ((WTableModel) table.getModel()).getRow(ind);

					Object ob = vec.elementAt(0);

					m_properties.remove(ob);

					((WTableModel) table.getModel()).deleteRow(ind);
					fireChange();
				}
			});

			JPanel buttonPanel2 = new JPanel(new FlowLayout(FlowLayout.CENTER));
			JPanel buttonPanel = new JPanel(new GridLayout(1, 0, 12, 12));

			buttonPanel.add(addButton);
			buttonPanel.add(removeButton);

			buttonPanel2.add(buttonPanel, BorderLayout.EAST);

			JPanel lay = new JPanel(new BorderLayout(20, 20));
			lay.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
			lay.add(sp, BorderLayout.CENTER);
			lay.add(buttonPanel2, BorderLayout.SOUTH);

			JPanel panel = new JPanel(new GridLayout(0, 1, 12, 12));
			panel.setBorder(BorderFactory.createTitledBorder("Properties"));
			panel.add(lay);
			add(panel);

		}

		/**
		 * Matches the type name ignoring case; a null, blank or unrecognised type returns the text
		 * unchanged. The numeric types throw NumberFormatException on bad input, including
		 * surrounding spaces, because the value is not trimmed. Boolean.valueOf never throws:
		 * "TRUE" in any case gives true and anything else gives false.
		 */
		private Object parseString(String type, String value)
		{
			if (type == null || type.trim().equals(""))
				return value;
			if (type.equalsIgnoreCase("int") || type.equalsIgnoreCase("integer"))
				return new Integer(value);
			if (type.equalsIgnoreCase("long"))
				return new Long(value);
			if (type.equalsIgnoreCase("bool") || type.equalsIgnoreCase("boolean"))
				return Boolean.valueOf(value);
			if (type.equalsIgnoreCase("short"))
				return new Short(value);
			if (type.equalsIgnoreCase("double"))
				return new Double(value);
			if (type.equalsIgnoreCase("float"))
				return new Float(value);
			return value;
		}

		/**
		 * Rebuilds the table from the user's properties, one key and stored value per row, in the
		 * order the keys enumeration gives.
		 */
		void refillTable()
		{
			if (m_user == null)
				return;

			while (table.getRowCount() > 0)
				((WTableModel) table.getModel()).deleteRow(0);

			m_properties = m_user.getProperties();

			if (m_properties == null)
			{
				// A user without properties gets an empty set attached so that later adds have
				// somewhere to go; fireChange is not called for this.
				m_properties = new UamsProperties();
				m_user.setProperties(m_properties);
			}

			Enumeration enm = m_properties.keys();

			while (enm.hasMoreElements())
			{
				Vector vec = new Vector();

				Object key = enm.nextElement();

				vec.addElement(key);

				vec.addElement(m_properties.get(key));

				((WTableModel) table.getModel()).insertRow(vec);
			}
		}

		void reset()
		{
			refillTable();
		}
	}

}
