package client.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

/**
 * JDialog window for displaying a simple form for changing the user's password
 */
public class PasswordDialog extends JDialog implements ActionListener,
  PropertyChangeListener
{
  /* Auto generated serial version UID */
  private static final long serialVersionUID = 1L;

  /* Constants */
  /** minimum required length of password */
  private static final int MINIMUM_PASSWORD_LENGTH = 4;

  /* Variables */
  /** old password */
  private char[] oldPassword = null;

  /* Swing objects */
  /** password field for old password */
  private JPasswordField oldPasswordField;
  /** password field for new password (first field) */
  private JPasswordField new1stPasswordField;
  /** password field for new password (second field) */
  private JPasswordField new2ndPasswordField;
  /** user interface, parent */
  private UIView uiView;
  /** option pane */
  private JOptionPane optionPane;
  /** first button */
  private String btnString1 = "Enter";
  /** second button */
  private String btnString2 = "Cancel";


  /**
   * Getter method for old password that has been validated
   * 
   * @return old password
   */
  public char[] getValidatedText()
  {
    // Holds the old password only after an Enter press whose old-password check passed and whose
    // new passwords were accepted or failed on the server. It is null after a cancel, a close, or
    // any rejected entry.
    return oldPassword;
  }


  /**
   * Creator method for PasswordDialog class
   * 
   * @param uiView
   *          parent (user interface)
   * @param title
   *          title of dialog window
   * @param enterOldPwd
   *          label for old password text field
   * @param enterNewPwd
   *          label for new password text field
   */
  public PasswordDialog(UIView uiView, String title, String enterOldPwd,
    String enterNewPwd)
  {
    // The dialog is modal, so setVisible(true) blocks the caller until clearAndHide() hides it
    // again.
    super(uiView, true);
    this.uiView = uiView;
    // Set title
    setTitle(title);
    // Create text fields
    oldPasswordField = new JPasswordField(10);
    new1stPasswordField = new JPasswordField(10);
    new2ndPasswordField = new JPasswordField(10);
    // Create an array of the text and components to be displayed
    Object[] array = { enterOldPwd, oldPasswordField, enterNewPwd,
      new1stPasswordField, new2ndPasswordField };
    // Create an array specifying the number of dialog buttons
    // and their text
    Object[] options = { btnString1, btnString2 };
    // Create the JOptionPane
    optionPane = new JOptionPane(array, JOptionPane.QUESTION_MESSAGE,
      JOptionPane.YES_NO_OPTION, null, options, options[0]);
    // Make set optionPane as the contentPane of this JDialog
    setContentPane(optionPane);
    // Prevent the window from closing with the close button
    setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    // Build a window listener for window events
    // handle window close button press
    addWindowListener(new WindowAdapter()
    {
      // The pane's value is set to CLOSED_OPTION rather than the Enter string, so propertyChange
      // treats a window close like Cancel.
      @Override
      public void windowClosing(WindowEvent we)
      {
        /*
         * Instead of directly closing the window; set the value for the option
         * pane so it can be checked whether the user has consciously cancelled
         * the process.
         */
        optionPane.setValue(new Integer(JOptionPane.CLOSED_OPTION));
      }
    });
    // On a first login, the old field holds "-" and cannot be edited. That "-" is what
    // checkOldPassword receives.
    if (uiView.firstUserLogin())
    {
      oldPasswordField.setText("-");
      oldPasswordField.disable();
    }
    // Focus goes to the first field the user can actually type into.
    if (!uiView.firstUserLogin())
    {
      // Build a component listener to automatically
      // give the old password field focus
      addComponentListener(new ComponentAdapter()
      {
        @Override
        public void componentShown(ComponentEvent ce)
        {
          oldPasswordField.requestFocusInWindow();
        }
      });
    }
    else
    {
      // Build a component listener to automatically
      // give the new password (first) field focus
      addComponentListener(new ComponentAdapter()
      {
        @Override
        public void componentShown(ComponentEvent ce)
        {
          new1stPasswordField.requestFocusInWindow();
        }
      });
    }
    // Register action listeners
    oldPasswordField.addActionListener(this);
    // Pressing Return in any of the three fields acts like pressing the Enter button.
    new1stPasswordField.addActionListener(this);
    new2ndPasswordField.addActionListener(this);
    // Register property change listeners
    optionPane.addPropertyChangeListener(this);
  }


  /**
   * Runs whenever an 'action' is performed (e.g. button press)
   */
  @Override
  public void actionPerformed(ActionEvent e)
  {
    // Setting the value fires a VALUE_PROPERTY change, which propertyChange handles.
    optionPane.setValue(btnString1);
  }


  /**
   * Handles every way the dialog ends: button press, Return key or window close. Events are only
   * acted on while the dialog is visible.
   */
  @Override
  public void propertyChange(PropertyChangeEvent e)
  {
    String prop = e.getPropertyName();
    if (isVisible() && (e.getSource() == optionPane)
      && (JOptionPane.VALUE_PROPERTY.equals(prop) || JOptionPane.INPUT_VALUE_PROPERTY
        .equals(prop)))
    {
      Object value = optionPane.getValue();
      // The reset to UNINITIALIZED_VALUE below fires this method again. This return ends that
      // second call.
      if (value == JOptionPane.UNINITIALIZED_VALUE)
      {
        /* ignore reset */
        return;
      }

      /*
       * Reset the JOptionPane's value to avoid a new event the next time the
       * dialog is shown.
       */
      optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
      if (btnString1.equals(value))
      {
        oldPassword = oldPasswordField.getPassword();
        // The old password is checked before the new ones. If it is wrong, the length and equality
        // checks are never reached.
        if (uiView.checkOldPassword(oldPassword))
        {
          if (areNewPasswordsLongEnough() && areNewPasswordsEqual())
          {
            if (uiView.changePassword(new1stPasswordField.getPassword()))
            {
              clearAndHide();
            }
            else
            {
              // The fields and the old password are kept, so pressing Enter again retries the
              // change.
              uiView.showMessageServerError();
            }
          }
          else
          {
            // Shortness is reported before a mismatch. Only the first new field is measured.
            if (!areNewPasswordsLongEnough())
            {
              new1stPasswordField.setText("");
              new2ndPasswordField.setText("");
              uiView.showMessagePwdNotLongEnough();
              oldPassword = null;
              new1stPasswordField.requestFocusInWindow();
            }
            else if (areNewPasswordsEqual())
            {
              // Only reached if both checks now pass, which the enclosing branch excludes.
              throw new AssertionError();
            }
            else
            {
              new1stPasswordField.setText("");
              new2ndPasswordField.setText("");
              uiView.showMessagePwdNotEqual();
              oldPassword = null;
              new1stPasswordField.requestFocusInWindow();
            }
          }
        }
        else
        {
          // A wrong old password clears all three fields, not just the old one.
          oldPasswordField.setText("");
          new1stPasswordField.setText("");
          new2ndPasswordField.setText("");
          uiView.showMessagePwdOldWrong();
          oldPassword = null;
          oldPasswordField.requestFocusInWindow();
        }
      }
      else
      {
        // Any value other than the Enter string lands here, including Cancel and CLOSED_OPTION.
        oldPassword = null;
        clearAndHide();
      }
    }
  }


  /**
   * Checks whether entries for new passwords is long enough, checks if first
   * password field is long enough, by definition all entries should have the
   * same length (if they were equal)
   * 
   * @return entries are long enough
   */
  private boolean areNewPasswordsLongEnough()
  {
    // Only the first field is measured. A longer or shorter second field is caught by the equality
    // check. For example, "abc" (3) fails and "abcd" passes.
    char[] new1stPwd = new1stPasswordField.getPassword();
    if (new1stPwd.length >= MINIMUM_PASSWORD_LENGTH)
    {
      return true;
    }
    return false;
  }


  /**
   * Checks whether entries for new passwords are equal
   * 
   * @return entries are equal
   */
  private boolean areNewPasswordsEqual()
  {
    char[] new1stPwd = new1stPasswordField.getPassword();
    char[] new2ndPwd = new2ndPasswordField.getPassword();
    // Arrays of different length are unequal without comparing characters. Two empty fields count
    // as equal.
    if (new1stPwd.length == new2ndPwd.length)
    {
      for (int i = 0; i < new1stPwd.length; i++)
      {
        if (new1stPwd[i] != new2ndPwd[i])
        {
          return false;
        }
      }
      return true;
    }
    else
    {
      return false;
    }
  }


  /**
   * Clears form fields and hides dialog
   */
  public void clearAndHide()
  {
    // Clearing here means the next showing starts with empty fields.
    oldPasswordField.setText(null);
    new1stPasswordField.setText(null);
    new2ndPasswordField.setText(null);
    setVisible(false);
  }


  /**
   * Enables old password field
   */
  public void enableOldPassword()
  {
    // Undoes the disabling of the old field done for a first login.
    oldPasswordField.enable();
  }

}
