package com.dormelio.gui.net;

import com.dormelio.gui.ModalDialog;
import com.dormelio.net.CertPrincipals;
import com.dormelio.net.SSLTargetQuery;
import com.dormelio.util.I18n;

import java.awt.Component;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * <p>An SSLTargetQuery class that will query the user with a dialog when a target validation fails.</p>
 * <p>The information stored is the target requested, the resolved address, the certificate's names,
 * and finally the certificate hierarchy.</p>
 * <p>The user's answer is remembered for the lifetime of this instance.</p>
 *
 */
public class SSLTargetQueryDlg
        implements SSLTargetQuery
{
    /** Handle for accessing the internationalized string resources. */
    private static I18n i18n = I18n.create(SSLTargetQueryDlg.class);


    /** Component that is supplying the parent frame for modal dialogs. */
    private Component parent = null;


    /**
     * Cache key for one answer. Two keys are equal only when target, address, certificate names
     * and every chain entry match in the same order. target, addr, name and chain must be
     * non-null, or equals and hashCode throw NullPointerException.
     */
    class History
    {
        /**
         * Constructor for the History class.
         */
        public History(
                String target,
                InetAddress addr,
                String name,
                CertPrincipals[] chain )
        {
            this.target = target;
            this.addr = addr;
            this.name = name;
            this.chain = chain;
        }


        public boolean equals( Object o )
        {
            boolean isSame = true;
            if ( o instanceof History )
            {
                History other = (History) o;
                if ( isSame && !target.equals(other.target) )
                {
                    isSame = false;
                }
                if ( isSame && !addr.equals(other.addr) )
                {
                    isSame = false;
                }
                if ( isSame && !name.equals(other.name) )
                {
                    isSame = false;
                }
                // The lengths are compared first, so the loop below never indexes past the end of
                // other.chain.
                if ( isSame && ( chain.length != other.chain.length ) )
                {
                    isSame = false;
                }
                if ( isSame )
                {
                    for ( int ix = 0; ix < chain.length; ix++ )
                    {
                        if ( !chain[ix].equals(other.chain[ix]) )
                        {
                            isSame = false;
                        }
                    }
                }
            }
            else
            {
                isSame = false;
            }
            return isSame;
        }


        /**
         * XOR makes the hash ignore chain order. That is enough for HashMap, because equal keys
         * still get equal codes.
         */
        public int hashCode()
        {
            int code = target.hashCode();
            code ^= addr.hashCode();
            code ^= name.hashCode();
            for ( int ix = 0; ix < chain.length; ix++ )
            {
                code ^= chain[ix].hashCode();
            }
            return code;
        }


        String target;
        InetAddress addr;
        String name;
        CertPrincipals[] chain;
    }


    /**
     * A cache to maintain the list of responses for certificates.
     */
    private Map<History, Boolean> history = new HashMap<History, Boolean>();


    /**
     * Constructor for the SSLTargetQueryDlg class.
     *
     */
    public SSLTargetQueryDlg()
    {
        this(null);
    }


    /**
     * Constructor for the SSLTargetQueryDlg class.
     *
     * @param parent parent to use for modal dialogs. May be <code>null</code>
     */
    public SSLTargetQueryDlg(Component parent)
    {
        this.parent = parent;
    }


    /**
     * Sets the parent behind which modal dialogs will be shown.
     *
     * @param parent parent to use for modal dialogs. May be <code>null</code>
     */
    public void setParent(Component parent)
    {
        this.parent = parent;
    }


    /**
     * Asks the user whether the connection should be allowed, unless an
     * answer for the same target and certificate was already given.
     *
     * @return whether the connection is allowed
     */
    public boolean allowConnection(
            String targetName,
            InetAddress targetAddr,
            String certNames,
            CertPrincipals[] certChain )
    {
        History h =
                new History(targetName, targetAddr, certNames, certChain);
        int result = 2;
        String query = null;

        // The lock is held while the dialog is open. A second caller waits, and if its key matches
        // it gets the stored answer instead of a second prompt. Callers with any other key also
        // wait until the dialog closes.
        synchronized ( history )
        {
            if ( history.containsKey(h) )
            {
                return history.get(h).booleanValue();
            }
            // certNames must be non-null and certChain must have at least one entry, because
            // element 0 supplies the subject and issuer shown in either message.
            if ( certNames.equals("") )
            {
                query = i18n.getString(
                        StringsProperties.SSLTARGETQUERYDLG_NOCERTNAME,
                        new Object[]{ targetName,
                        certChain[0].subject.getName(),
                        certChain[0].issuer.getName() });
            }
            else
            {
                query = i18n.getString(
                        StringsProperties.SSLTARGETQUERYDLG_TARGETMISMATCH,
                        new Object[]{ targetName,
                        certNames,
                        certChain[0].subject.getName(),
                        certChain[0].issuer.getName() });
            }

            result = ModalDialog.showConfirmDialog(parent, query,
                    i18n.getString(StringsProperties.SSLTARGETQUERYDLG_TITLE),
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
            // 0 is the affirmative answer
            boolean accepted = result == JOptionPane.OK_OPTION;
            // Refusals are stored as well as acceptances, so a rejected target is never asked
            // about again by this instance. Entries are never removed, so the map grows by one for
            // each distinct key.
            history.put(h, accepted);

            return accepted;
        }
    }

}
