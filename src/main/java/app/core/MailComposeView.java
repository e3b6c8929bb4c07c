/*
 * Builds an email compose header with from, to, cc, bcc and subject rows above a web editor, and
 * switches it into a recipient-picking mode while a to, cc or bcc field is typed in. Opening that
 * mode copies the field's tokens into the shared recipientTokens field and hides most rows. It
 * also adds a RecyclerView of suggestions to the host container, below the measured header. Text
 * changes are debounced and sent to the ComposePresenter as searches, and setSearchResults feeds
 * the results into the adapter. commitRecipient closes the mode and copies the shared tokens back
 * into the field that opened it. initialize must run before the other public methods, because it
 * looks up the child views and wires the listeners.
 */
package app.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miraria.plugin.email_write_html.component.MaxHeightScrollView;
import com.miraria.plugin.email_write_html.component.MyContainer;
import com.miraria.plugin.email_write_html.component.MyEditText;
import com.miraria.plugin.email_write_html.component.MyImageButton;
import com.miraria.plugin.email_write_html.editor.BaseTokenField;
import com.miraria.plugin.email_write_html.editor.TokenTextField;
import com.miraria.plugin.email_write_html.editor.model.Email;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class MailComposeView extends LinearLayout {
  /**
   * Receives the contact-search, from-field tap and autocomplete-toggle requests that this view
   * raises.
   */
  private ComposePresenter controller;
  /**
   * Host for the suggestion list. The list is added without layout params and its params are later
   * cast to AbsoluteLayout.LayoutParams, so this container must hand out that type.
   */
  private ViewGroup container;
  private WebEditor webEditor;
  private TextView fromLabel;
  private TextView toLabel;
  private TextView ccLabel;
  private TextView bccLabel;
  private MyEditText fromField;
  private MyEditText toField;
  private MyEditText ccField;
  private MyEditText bccField;
  private MyEditText subjectField;
  private RecyclerView recipientList;
  /**
   * Working token field shown while recipient mode is open; typed, picked and Done-entered
   * addresses all land here first.
   */
  private TokenTextField recipientTokens;
  private TokenTextField toTokens;
  private TokenTextField ccTokens;
  private TokenTextField bccTokens;
  private AppCompatImageButton expandButton;
  private RecipientAdapter recipientAdapter;
  private ViewGroup fromRow;
  private ViewGroup subjectRow;
  private ViewGroup toRow;
  private ViewGroup bccRow;
  private ViewGroup ccRow;
  private ViewGroup actionRow;
  private MaxHeightScrollView scrollView;

  /**
   * Holds "to", "cc" or "bcc" while recipient mode is open and "" otherwise. It decides which
   * field's tokens receive the working set back on close.
   */
  private String activeType = "";

  /**
   * The last list width and height applied by the layout listener, so the list is only re-laid out
   * when one of them changes.
   */
  private int lastWidth = -1;
  private int lastListHeight = -1;
  /**
   * The last header size reported to the editor, kept so updateLayout runs only on a real change.
   */
  private int lastMeasuredWidth = -1;
  private int lastMeasuredHeight = -1;

  private BaseTokenField.Delegate<Email> tokenListener;

  public MailComposeView(Context context) {
    super(context);
    inflateLayout();
  }

  // Keeps the suggestion list below the header and notifies the editor when the header size changes.
  private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
    @Override
    public void onGlobalLayout() {
      // The height is UNSPECIFIED, so getMeasuredHeight afterwards is the header's natural content
      // height, not its current bounds. For example, with a 1000 px container and a 300 px header,
      // the list is placed at y=300 with height 700.
      MailComposeView.this.measure(
          MeasureSpec.makeMeasureSpec(MailComposeView.this.getWidth(), MeasureSpec.EXACTLY),
          MeasureSpec.makeMeasureSpec(MailComposeView.this.getHeight(), MeasureSpec.UNSPECIFIED));
      int measuredHeight = MailComposeView.this.getMeasuredHeight();
      int measuredWidth = MailComposeView.this.getWidth();

      if (recipientList != null) {
        // The space left in the container below the header. It becomes the list's height.
        int containerHeight = MailComposeView.this.container.getHeight() - measuredHeight;
        // setLayoutParams requests another layout, which fires this listener again. Without this
        // check, each pass would request one more.
        if (measuredWidth != lastWidth || containerHeight != lastListHeight) {
          AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) recipientList.getLayoutParams();
          MailComposeView.this.lastWidth = measuredWidth;
          MailComposeView.this.lastListHeight = containerHeight;
          layoutParams.y = measuredHeight;
          layoutParams.width = lastWidth;
          layoutParams.height = lastListHeight;
          recipientList.setLayoutParams(layoutParams);
        }
      }

      if (lastMeasuredHeight != measuredHeight || lastMeasuredWidth != measuredWidth) {
        MailComposeView.this.lastMeasuredHeight = measuredHeight;
        MailComposeView.this.lastMeasuredWidth = measuredWidth;
        webEditor.updateLayout();
      }
    }
  };

  /**
   * Opens recipient mode for activeType when isOpen is true, and otherwise closes it, writing the
   * working tokens back into the field named by the stored activeType. The activeType argument is
   * read only when opening.
   */
  private void setRecipientMode(boolean isOpen, String activeType) {
    if (isOpen) {
      webEditor.scrollTo(0, 0);

      // Move item views to top.
      MailComposeView.this.activeType = activeType;
      fromRow.setVisibility(View.GONE);
      // Each branch hides the active field's own tokens and row. The to branch also hides the
      // expand button, while cc and bcc hide the subject row instead.
      if (activeType.equals("to")) {
        toRow.setVisibility(View.GONE);
        expandButton.setVisibility(View.GONE);
        toTokens.setVisibility(View.GONE);
        // Starts the working set from the field's current tokens, so closing writes back the
        // edited set rather than only new additions.
        recipientTokens.setItems(toTokens.getObjects(), false);
      } else if (activeType.equals("cc")) {
        ccTokens.setVisibility(View.GONE);
        subjectRow.setVisibility(View.GONE);
        ccRow.setVisibility(View.GONE);
        recipientTokens.setItems(ccTokens.getObjects(), false);
      } else if (activeType.equals("bcc")) {
        bccTokens.setVisibility(View.GONE);
        subjectRow.setVisibility(View.GONE);
        bccRow.setVisibility(View.GONE);
        recipientTokens.setItems(bccTokens.getObjects(), false);
      }

      actionRow.setVisibility(View.GONE);
      scrollView.setVisibility(View.VISIBLE);

      // Measured again after the rows are hidden, so destY is the height of the shrunken header
      // where the list should start.
      this.measure(
          MeasureSpec.makeMeasureSpec(MailComposeView.this.getWidth(), MeasureSpec.EXACTLY),
          MeasureSpec.makeMeasureSpec(MailComposeView.this.getHeight(), MeasureSpec.UNSPECIFIED));
      int destY = MailComposeView.this.getMeasuredHeight();

      // A new list and adapter are built each time the mode opens; removeRecipientList drops both
      // on close.
      createRecipientList();

      // Show recipient list.
      AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) recipientList.getLayoutParams();
      layoutParams.y = destY;
      layoutParams.width = container.getWidth();
      layoutParams.height = container.getHeight() - destY;
      // Recorded so the layout listener sees no change and skips a redundant update.
      lastWidth = layoutParams.width;
      lastListHeight = layoutParams.height;
      recipientList.setLayoutParams(layoutParams);
    } else {
      // When activeType is "", no branch matches and no field's tokens change.
      if (activeType.equals("to")) {
        toTokens.setItems(recipientTokens.getObjects(), false);
      } else if (activeType.equals("cc")) {
        ccTokens.setItems(recipientTokens.getObjects(), false);
      } else if (activeType.equals("bcc")) {
        bccTokens.setItems(recipientTokens.getObjects(), false);
      }
      MailComposeView.this.activeType = "";

      removeRecipientList();

      scrollView.setVisibility(View.GONE);
      expandButton.setVisibility(View.VISIBLE);
      subjectRow.setVisibility(View.VISIBLE);
      fromRow.setVisibility(View.VISIBLE);
      actionRow.setVisibility(View.VISIBLE);
      bccRow.setVisibility(View.VISIBLE);
      ccRow.setVisibility(View.VISIBLE);

      // The to row follows the expand toggle, so it comes back only if the user had expanded it.
      if (expandButton.isSelected()) {
        toRow.setVisibility(View.VISIBLE);
      }

      // Clearing the inputs calls afterTextChanged with empty text, which does not reopen
      // recipient mode because that needs non-empty text.
      toField.setText("");
      ccField.setText("");
      bccField.setText("");
      webEditor.updateLayout();
    }
  }

  private void inflateLayout() {
    // Inflates the header into this view. The global layout listener stays registered until
    // release removes it.
    LayoutInflater.from(getContext()).inflate(LayoutIds.composeHeader, this, true);
    getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
  }

  /**
   * The adapter is given recipientTokens, so tapping a suggestion toggles it in the working set
   * and check marks reflect that set.
   */
  private void createRecipientList() {
    recipientList = new RecyclerView(getContext());
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
    recipientList.setLayoutManager(linearLayoutManager);
    recipientList.setBackgroundColor(Color.WHITE);
    recipientAdapter = new RecipientAdapter(recipientTokens);
    recipientList.setAdapter(recipientAdapter);
    container.addView(recipientList);
  }

  public static boolean isValidEmail(CharSequence target) {
    if (TextUtils.isEmpty(target)) {
      return false;
    } else {
      return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
  }

  private void searchContacts(String query) {
    // Posted rather than called directly, so the request runs after the current event has been
    // handled on the UI thread.
    post(new Runnable() {
      @Override
      public void run() {
        controller.requestOnTapFrom(query);
      }
    });
  }

  private void removeRecipientList() {
    // Nothing to remove when recipient mode was not open. The adapter is dropped first so the
    // recipientTokens delegate stops notifying it. It is detached before the view is removed.
    if (recipientList == null) return;
    recipientAdapter = null;
    recipientList.setAdapter(null);
    container.removeView(recipientList);
    recipientList = null;
  }

  private void showInvalidEmailToast() {
    Toast.makeText(getContext(), "Email invalid.", Toast.LENGTH_SHORT).show();
  }

  /**
   * The null checks let this run before initialize has looked the views up. setMailData calls it
   * again to refresh the texts.
   */
  void applyLabels() {
    String cc = ComposePresenter.translate("CC");
    String bcc = ComposePresenter.translate("BCC");
    String from = ComposePresenter.translate("From");
    String to = ComposePresenter.translate("To");
    String subject = ComposePresenter.translate("Subject");

    if (fromLabel != null) {
      fromLabel.setText(from);
    }

    if (toLabel != null) {
      toLabel.setText(to);
    }

    if (ccLabel != null) {
      ccLabel.setText(cc);
    }

    if (bccLabel != null) {
      bccLabel.setText(bcc);
    }

    if (subjectField != null) {
      subjectField.setHint(subject);
    }
  }


  /**
   * Posts a down and then an up event at (10, 10) in the view's own coordinates, so the field
   * receives a tap once the queued work before it has run.
   */
  private void simulateTap(final View view) {
    view.post(new Runnable() {
      @Override
      public void run() {
        // Simulate click
        long downTime = SystemClock.uptimeMillis();
        long eventTime = SystemClock.uptimeMillis();
        float x = 10.0f;
        float y = 10.0f;
        int metaState = 0;

        MotionEvent motionEvent = MotionEvent.obtain(
            downTime,
            eventTime,
            MotionEvent.ACTION_DOWN,
            x,
            y,
            metaState
        );
        view.dispatchTouchEvent(motionEvent);

        MotionEvent motionUpEvent = MotionEvent.obtain(
            SystemClock.uptimeMillis(),
            SystemClock.uptimeMillis(),
            MotionEvent.ACTION_UP,
            x,
            y,
            metaState
        );
        view.dispatchTouchEvent(motionUpEvent);
      }
    });
  }

  /**
   * Stores the collaborators, finds every child view and wires all listeners. Every other public
   * method reads the fields set here, so this must be called first.
   */
  public void initialize(ComposePresenter controller, final WebEditor editor, ViewGroup container) {
    this.controller = controller;
    this.container = container;
    this.webEditor = editor;

    MyContainer myContainer = findViewById(ViewIds.editorContainer);
    myContainer.setWebView(editor);

    fromLabel = findViewById(ViewIds.fromLabel);
    toLabel = findViewById(ViewIds.toLabel);
    ccLabel = findViewById(ViewIds.ccLabel);
    bccLabel = findViewById(ViewIds.bccLabel);

    fromField = findViewById(ViewIds.fromInput);
    fromField.setWebView(editor);

    toField = findViewById(ViewIds.toInput);
    toField.setWebView(editor);

    ccField = findViewById(ViewIds.ccInput);
    ccField.setWebView(editor);

    bccField = findViewById(ViewIds.bccInput);
    bccField.setWebView(editor);

    subjectField = findViewById(ViewIds.subjectInput);
    subjectField.setWebView(editor);

    expandButton = findViewById(ViewIds.expandButton);

    fromRow = findViewById(ViewIds.fromRow);
    subjectRow = findViewById(ViewIds.subjectRow);
    toRow = findViewById(ViewIds.toRow);
    bccRow = findViewById(ViewIds.bccRow);
    ccRow = findViewById(ViewIds.ccRow);
    actionRow = findViewById(ViewIds.actionRow);
    scrollView = findViewById(ViewIds.recipientScroll);

    recipientTokens = findViewById(ViewIds.recipientTokens);
    recipientTokens.setAutoCollapse(false);
    toTokens = findViewById(ViewIds.toTokens);
    ccTokens = findViewById(ViewIds.ccTokens);
    bccTokens = findViewById(ViewIds.bccTokens);
    // One delegate is shared by the to, cc and bcc token fields; each callback identifies the
    // matching input by comparing the token field it was given.
    tokenListener = new BaseTokenField.Delegate<Email>() {

      @Override
      public void onExpandClick(View tokenField) {
        if (tokenField.equals(toTokens)) {
          toField.requestFocus();
        } else if (tokenField.equals(ccTokens)) {
          ccField.requestFocus();
        } else if (tokenField.equals(bccTokens)) {
          bccField.requestFocus();
        }
      }

      @Override
      public void onItemsChanged(View tokenField, int oldCount, int newCount) {
        editor.updateLayout();
      }

      @Override
      public boolean shouldDeferLayout(View tokenField) {
        // Returns whether the matching input currently has focus, and false for any other token
        // field.
        if (tokenField.equals(toTokens)) {
          return toField.isFocused();
        } else if (tokenField.equals(ccTokens)) {
          return ccField.isFocused();
        } else if (tokenField.equals(bccTokens)) {
          return bccField.isFocused();
        } else {
          return false;
        }
      }

      @Override
      public void onItemClick(BaseTokenField<Email> tokenField, Email token) {
        List<Email> emails = tokenField.getCloneObjects();
        emails.remove(token);
        tokenField.setItems(emails, false);
      }
    };
    toTokens.setDelegate(tokenListener);
    ccTokens.setDelegate(tokenListener);
    bccTokens.setDelegate(tokenListener);

    // The working field always defers layout, scrolls to the bottom when tokens are added so the
    // newest one shows, and refreshes the adapter's check marks after a removal.
    recipientTokens.setDelegate(new BaseTokenField.Delegate<Email>() {

      @Override
      public boolean shouldDeferLayout(View tokenField) {
        return true;
      }

      @Override
      public void onExpandClick(View tokenField) {
      }

      @Override
      public void onItemsChanged(View tokenField, int oldCount, int newCount) {
        if (oldCount < newCount) {
          scrollView.scrollToBottom();
        }
      }

      @Override
      public void onItemClick(BaseTokenField<Email> tokenField, Email token) {
        List<Email> emails = tokenField.getCloneObjects();
        emails.remove(token);
        tokenField.setItems(emails, false);
        if (recipientAdapter != null) {
          recipientAdapter.notifyDataSetChanged();
        }
      }
    });

    View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View view, boolean focused) {
        // Losing focus calls checkFocusLater on the matching token field, and gaining focus
        // expands its tokens.
        if (!focused) {
          if (view.equals(toField)) {
            toTokens.checkFocusLater();
          } else if (view.equals(ccField)) {
            ccTokens.checkFocusLater();
          } else if (view.equals(bccField)) {
            bccTokens.checkFocusLater();
          }
        } else {
          if (view.equals(toField)) {
            toTokens.expandItems();
          } else if (view.equals(ccField)) {
            ccTokens.expandItems();
          } else if (view.equals(bccField)) {
            bccTokens.expandItems();
          }
        }
      }
    };

    toField.setOnFocusChangeListener(onFocusChangeListener);
    ccField.setOnFocusChangeListener(onFocusChangeListener);
    bccField.setOnFocusChangeListener(onFocusChangeListener);

    // The to row starts hidden and is shown only while the expand button is selected.
    toRow.setVisibility(View.GONE);

    expandButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        expandButton.setSelected(!expandButton.isSelected());
        if (expandButton.isSelected()) {
          toRow.setVisibility(View.VISIBLE);
        } else {
          toRow.setVisibility(View.GONE);
        }
        // Showing or hiding the to row changes the header height, so the editor lays out again.
        webEditor.updateLayout();
      }

    });

    fromField.setTapListener(new MyImageButton.TapListener() {
      @Override
      public void onTap() {
        // Tapping the from field sends its current text to searchContacts.
        searchContacts(fromField.getText().toString());
      }
    });

    // Monitor inputs.
    toField.setOnEditorActionListener(new EditorActionHandler(toField, recipientTokens));
    toField.addTextChangedListener(new RecipientTextWatcher(toField, "to"));

    ccField.setOnEditorActionListener(new EditorActionHandler(ccField, recipientTokens));
    ccField.addTextChangedListener(new RecipientTextWatcher(ccField, "cc"));

    bccField.setOnEditorActionListener(new EditorActionHandler(bccField, recipientTokens));
    bccField.addTextChangedListener(new RecipientTextWatcher(bccField, "bcc"));

    // Called again now that the label and subject views exist, so the null checks in applyLabels
    // pass.
    applyLabels();
  }

  /**
   * Clears focus from the inputs and unregisters the token fields' layout listeners and the global
   * layout listener added in inflateLayout.
   */
  public void release() {
    toField.clearFocus();
    bccField.clearFocus();
    ccField.clearFocus();
    subjectField.clearFocus();
    recipientTokens.unregisterLayoutListener();
    toTokens.unregisterLayoutListener();
    ccTokens.unregisterLayoutListener();
    bccTokens.unregisterLayoutListener();
    getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
  }

  /**
   * Shows the suggestion list. When there are no items it shows one placeholder row with "No
   * search result." instead.
   */
  static class RecipientAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Email> items;
    private String query;
    private TokenTextField tokens;

    public RecipientAdapter(TokenTextField tokens) {
      this.tokens = tokens;
    }

    public void setItems(List<Email> items, String query) {
      this.query = query;
      this.items = items;
      notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
      // A null or empty list still counts as 1, for the placeholder. For example, 0 items gives 1
      // EMPTY row and 3 items give 3 EMAIL rows.
      if (items != null && items.size() > 0) {
        return items.size();
      } else {
        return 1;
      }
    }

    @Override
    public int getItemViewType(int position) {
      // The type depends on the list state, not the position, so all rows share one type at a
      // time.
      if (items != null && items.size() > 0) {
        return EMAIL;
      } else {
        return EMPTY;
      }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
      int viewType = getItemViewType(position);
      if (viewType == EMAIL) {
        EmailViewHolder emailHolder = (EmailViewHolder) holder;

        final Email email = items.get(position);
        emailHolder.nameView.setText(email.getDisplayName());
        emailHolder.emailView.setText(email.getEmail());
        emailHolder.initialView.setText(email.getAlphabet());
        GradientDrawable drawable = (GradientDrawable) emailHolder.initialView.getBackground();
        drawable.setColor(email.getColor());

        // A suggestion already in the token set shows the check icon in place of its initial.
        // Membership uses contains, so it follows Email's equals.
        boolean isAdded = tokens.getObjects().contains(email);
        emailHolder.initialView.setVisibility(isAdded ? GONE : VISIBLE);
        emailHolder.checkView.setVisibility(isAdded ? VISIBLE : GONE);

        // Tapping toggles the address in the token set. notifyDataSetChanged then rebinds every
        // row so all check marks match the new set.
        emailHolder.itemView.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View view) {
            List<Email> objects = tokens.getCloneObjects();
            if (objects.contains(email)) {
              objects.remove(email);
              tokens.setItems(objects, false);
            } else {
              objects.add(email);
              tokens.setItems(objects, false);
            }

            notifyDataSetChanged();
          }
        });
      } else if (viewType == EMPTY) {
        EmptyViewHolder emptyHolder = (EmptyViewHolder) holder;
        emptyHolder.label.setText("No search result.");
      }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
      if (viewType == EMAIL) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.recipientItem, parent, false);
        return new EmailViewHolder(view);
      } else if (viewType == EMPTY) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.emptyItem, parent, false);
        return new EmptyViewHolder(view);
      } else {
        // Not reached for the two types getItemViewType returns.
        return new EmptyViewHolder(new View(parent.getContext()));
      }
    }

    @Override
    public long getItemId(int position) {
      return position;
    }
  }

  /**
   * The view types getItemViewType returns.
   */
  private final static int EMAIL = 0;
  private final static int EMPTY = 1;

  /**
   * Holds one query, so the watcher can cancel this exact pending search through removeCallbacks.
   */
  static class SearchRunnable implements Runnable {
    private String query;
    private ComposePresenter controller;

    public SearchRunnable(ComposePresenter controller, String query) {
      this.query = query;
      this.controller = controller;
    }

    @Override
    public void run() {
      controller.requestContactSuggestion(query);
    }
  }

  private class EditorActionHandler implements TextView.OnEditorActionListener {
    MyEditText editor;
    TokenTextField tokens;

    public EditorActionHandler(MyEditText editor, TokenTextField tokens) {
      this.editor = editor;
      this.tokens = tokens;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
      // Only the Done action is handled. Text shorter than 3 characters is ignored but Done is
      // still consumed; invalid text of 3 or more shows the toast and is kept in the field.
      if (actionId == EditorInfo.IME_ACTION_DONE) {
        String email = textView.getText().toString();
        if (!TextUtils.isEmpty(email) && email.length() >= 3) {
          if (isValidEmail(email)) {
            List<Email> emails = tokens.getCloneObjects();
            emails.add(new Email(email));
            tokens.setItems(emails, false);
            editor.setText("");
          } else {
            showInvalidEmailToast();
          }
        }
        return true;
      }
      return false;
    }
  }

  private static class EmailViewHolder extends RecyclerView.ViewHolder {
    private TextView nameView;
    private TextView emailView;
    private AppCompatTextView initialView;
    private AppCompatImageView checkView;

    EmailViewHolder(@NonNull View itemView) {
      super(itemView);
      emailView = itemView.findViewById(ViewIds.emailText);
      nameView = itemView.findViewById(ViewIds.nameText);
      initialView = itemView.findViewById(ViewIds.initialText);
      checkView = itemView.findViewById(ViewIds.checkIcon);
    }
  }

  private static class EmptyViewHolder extends RecyclerView.ViewHolder {
    private TextView label;

    EmptyViewHolder(@NonNull View itemView) {
      super(itemView);
      label = itemView.findViewById(ViewIds.emptyLabel);
    }
  }

  private class RecipientTextWatcher implements TextWatcher {
    private final MyEditText editor;
    private final String fieldType;

    public RecipientTextWatcher(MyEditText editor, String fieldType) {
      this.editor = editor;
      this.fieldType = fieldType;
    }

    /**
     * The last search posted, cancelled on every change, so a search runs only after 500 ms
     * without typing.
     */
    private SearchRunnable pendingSearch;

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
      // The first non-empty change while not composing opens recipient mode for this field and
      // asks for autocomplete. composing stays true until commitRecipient, so later changes do not
      // reopen the mode.
      if (!TextUtils.isEmpty(editable) && !composing) {
        composing = true;
        setRecipientMode(true, fieldType);
        controller.requestToggleAutoCompletedOn();
      }

      if (pendingSearch != null) {
        editor.removeCallbacks(pendingSearch);
      }

      String inputText = editable.toString();
      if (!TextUtils.isEmpty(editable)
          && editable.length() >= 3
          && (inputText.endsWith(",") || inputText.endsWith(" "))) {
        String email = inputText.substring(0, inputText.length() - 1);
        if (isValidEmail(email)) {
          List<Email> emails = recipientTokens.getCloneObjects();
          emails.add(new Email(email));
          recipientTokens.setItems(emails, false);
          editor.setText("");
        } else {
          showInvalidEmailToast();
        }
      } else if (TextUtils.isEmpty(editable.toString()) && recipientAdapter != null) {
        recipientAdapter.setItems(null, "");
      } else {
        // Posted on the field's handler after 500 ms, and cancelled above if more text arrives
        // first.
        pendingSearch = new SearchRunnable(controller, editable.toString());
        editor.postDelayed(pendingSearch, 500);
      }
    }
  }

  /**
   * True from the first typed character until commitRecipient; setSearchResults ignores results
   * while it is false.
   */
  private boolean composing = false;

  /**
   * The "from" and "subject" keys must be present, since toString is called on their values and a
   * missing key throws NullPointerException. A "forward" action focuses the to field and taps it.
   */
  public void setMailData(String action, Map<?, ?> data) {
    applyLabels();

    if ("forward".equals(action)) {
      toField.requestFocus();
      simulateTap(toField);
    }

    String from = data.get("from").toString();
    fromField.setText(from);

    String subject = data.get("subject").toString();
    subjectField.setText(subject);

    List<Map<String, Object>> recipients;

    // Each entry must be a map that Email can build from. A missing or empty list leaves that
    // field's tokens unchanged, and only the to tokens are expanded afterwards.
    recipients = (List<Map<String, Object>>) data.get("to");
    if (recipients != null && recipients.size() > 0) {
      Vector<Email> emailSet = new Vector<>();
      for (int k = 0; k < recipients.size(); k++) {
        Map<String, Object> person = recipients.get(k);
        emailSet.add(new Email(person));
      }
      toTokens.setItems(emailSet, false);
      toTokens.expandItems();
    }

    recipients = (List<Map<String, Object>>) data.get("cc");
    if (recipients != null && recipients.size() > 0) {
      Vector<Email> emailSet = new Vector<>();
      for (int k = 0; k < recipients.size(); k++) {
        Map<String, Object> person = recipients.get(k);
        emailSet.add(new Email(person));
      }
      ccTokens.setItems(emailSet, false);
    }

    recipients = (List<Map<String, Object>>) data.get("bcc");
    if (recipients != null && recipients.size() > 0) {
      Vector<Email> emailSet = new Vector<>();
      for (int k = 0; k < recipients.size(); k++) {
        Map<String, Object> person = recipients.get(k);
        emailSet.add(new Email(person));
      }
      bccTokens.setItems(emailSet, false);
    }
  }

  /**
   * Results arriving while not composing are dropped. Each element is cast to Map<String, Object>
   * and turned into an Email before the adapter gets the list together with its query.
   */
  public void setSearchResults(String query, List<?> autoCompleted) {
    if (composing) {
      Vector<Email> emailSet = new Vector<>();
      for (int k = 0; k < autoCompleted.size(); k++) {
        emailSet.add(new Email((Map<String, Object>) autoCompleted.get(k)));
      }
      recipientAdapter.setItems(emailSet, query);
    }
  }

  public void commitRecipient() {
    composing = false;
    String lastInput;

    if (activeType.equals("to")) {
      lastInput = toField.getText().toString();
    } else if (activeType.equals("cc")) {
      lastInput = ccField.getText().toString();
    } else if (activeType.equals("bcc")) {
      lastInput = bccField.getText().toString();
    } else {
      lastInput = "";
    }

    if (!TextUtils.isEmpty(lastInput) && isValidEmail(lastInput)) {
      recipientTokens.getObjects().add(new Email(lastInput));
    }

    setRecipientMode(false, activeType);
  }

  /**
   * Each getter returns what the token field's getObjects returns, or the text's current contents.
   */
  public ArrayList<Email> getMailBCC() {
    return bccTokens.getObjects();
  }

  public ArrayList<Email> getMailCC() {
    return ccTokens.getObjects();
  }

  public String getMailFrom() {
    return fromField.getText().toString();
  }

  public String getMailSubject() {
    return subjectField.getText().toString();
  }

  public ArrayList<Email> getMailTo() {
    return toTokens.getObjects();
  }

  public void setNewMailFrom(String from) {
    fromField.setText(from);
  }

  /**
   * Replaces the to, cc and bcc tokens from the data map, in the same way setMailData does,
   * leaving the from and subject fields as they are.
   */
  public void setNewMailSelected(Map<?, ?> data) {
    List<Map<String, Object>> recipients;

    recipients = (List<Map<String, Object>>) data.get("to");
    if (recipients != null && recipients.size() > 0) {
      Vector<Email> emailSet = new Vector<>();
      for (int k = 0; k < recipients.size(); k++) {
        Map<String, Object> person = recipients.get(k);
        emailSet.add(new Email(person));
      }
      toTokens.setItems(emailSet, false);
      toTokens.expandItems();
    }

    recipients = (List<Map<String, Object>>) data.get("cc");
    if (recipients != null && recipients.size() > 0) {
      Vector<Email> emailSet = new Vector<>();
      for (int k = 0; k < recipients.size(); k++) {
        Map<String, Object> person = recipients.get(k);
        emailSet.add(new Email(person));
      }
      ccTokens.setItems(emailSet, false);
    }

    recipients = (List<Map<String, Object>>) data.get("bcc");
    if (recipients != null && recipients.size() > 0) {
      Vector<Email> emailSet = new Vector<>();
      for (int k = 0; k < recipients.size(); k++) {
        Map<String, Object> person = recipients.get(k);
        emailSet.add(new Email(person));
      }
      bccTokens.setItems(emailSet, false);
    }
  }
}
