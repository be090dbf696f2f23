/*
 * Collects a bank account's owner, bank, IBAN digits, account number and a 16-digit card number
 * split over four fields, and returns them to the caller as a CardData extra under
 * "ParamsDataIntent" with RESULT_OK. onCreate binds the fields and moves focus between the card
 * groups as they fill or empty. It also spreads pasted card and IBAN text, loads saved cards from
 * CardRepository into a list, and prefills the form from any CardData passed in. Two buttons run
 * the same validation in submitForm, one of them also storing the card. Tapping a saved card
 * returns it at once, and the adapter's other callback offers to delete it.
 */
package com.bravotro.app.Utils;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravotro.base.View.EditTextSpecial;
import com.bravotro.base.View.TextViewSpecial;
import com.bravotro.base.contorller.AppController;
import com.bravotro.gharzolhasaneh.android.R;

import java.util.Locale;

import com.bravotro.base.activity.BaseActivity;
import app.ui.list.BankCardAdapter;
import database.CardItem;
import database.CardRepository;
import listener.TextActionListener;
import model.CardData;
import app.util.DigitConverter;
import app.util.PriceFormatter;
import app.util.TimeUtil;

/**
 * Acts as the BankCardAdapter's CardActionListener, so the saved-card list reports taps and delete
 * requests back to this activity.
 */
public class CardBankActivity extends BaseActivity implements BankCardAdapter.CardActionListener {
    private BankCardAdapter cardAdapter;
    private LinearLayout favoriteLayout;
    private EditTextSpecial shabaEdit;
    private EditTextSpecial accountNumberEdit;
    private EditTextSpecial ownerEdit;
    private EditTextSpecial card1Edit;
    private EditTextSpecial card2Edit;
    private EditTextSpecial card3Edit;
    private EditTextSpecial card4Edit;
    private Spinner bankSpinner;
    /**
     * Length of the second card group after its last text change; a drop from above zero to zero
     * moves focus back, while zero here with a delete key means the field was already empty.
     */
    private int prevCard2Length;
    /**
     * Same role as prevCard2Length, for the third group.
     */
    private int prevCard3Length;
    /**
     * Same role as prevCard2Length, for the fourth group.
     */
    private int prevCard4Length;
    /**
     * Starts as the CardData from the launching intent, which may be null, and is replaced by the
     * result just before it is returned.
     */
    private CardData cardData;

    /**
     * Validates in a fixed order and stops at the first failure: bank, owner, at least one of
     * IBAN, card or account, then card length, IBAN and account. A failure shows a message,
     * focuses the field and highlights it; success optionally stores the card and finishes with
     * the result. Any exception is swallowed, leaving the form as it was.
     */
    private void submitForm(boolean savedCard) {
        try {
            String owner = ownerEdit.getText().toString().trim();
            // IBAN and card digits go through toEnglishDigits so digits typed in another script
            // compare and store as ASCII; the account number is kept as typed.
            String shaba = DigitConverter.toEnglishDigits(shabaEdit.getText().toString().trim());
            String account = accountNumberEdit.getText().toString().trim();
            String card1 = DigitConverter.toEnglishDigits(card1Edit.getText().toString().trim());
            String card2 = DigitConverter.toEnglishDigits(card2Edit.getText().toString().trim());
            String card3 = DigitConverter.toEnglishDigits(card3Edit.getText().toString().trim());
            String card4 = DigitConverter.toEnglishDigits(card4Edit.getText().toString().trim());
            // Empty groups add nothing, e.g. "1234", "5678", "" and "" join to the 8-character
            // "12345678".
            String card = String.format(Locale.ENGLISH, "%s%s%s%s", card1, card2, card3, card4);
            String bank = this.bankSpinner.getSelectedItem().toString().trim();
            // Fails only when the selected bank entry is blank after trimming; a null selection
            // would throw and be swallowed by the catch.
            if (bank.isEmpty()) {
                this.showMessage(this.getString(R.string.massageBankIsEmpty));
                return;
            }
            EditTextSpecial view = null;
            if (owner.isEmpty()) {
                this.showMessage(this.getString(R.string.massageOwnerAccountIsEmpty));
                this.setFocus(this.ownerEdit);
                view = this.ownerEdit;
            } else if (!shaba.isEmpty() || !card.isEmpty() || !account.isEmpty()) {
                // A card is optional, but when given it must be exactly 16 characters long.
                if (!card.isEmpty() && card.length() != 16) {
                    this.showMessage(this.getString(R.string.massageCardInCorrect));
                    // Focus the first group that does not hold four digits
                    if (this.card1Edit.length() == 4) {
                        // Example: groups "1234", "5678", "90" and "" make 10 digits; the first
                        // two hold four characters, so the third group gets focus. These checks
                        // use the raw field lengths, not the converted digits.
                        if (this.card2Edit.length() != 4) {
                            this.setFocus(this.card2Edit);
                            view = this.card2Edit;
                        } else if (this.card3Edit.length() != 4) {
                            this.setFocus(this.card3Edit);
                            view = this.card3Edit;
                        } else if (this.card4Edit.length() != 4) {
                            this.setFocus(this.card4Edit);
                            view = this.card4Edit;
                        } else {
                            // All four groups hold four characters yet the joined value is not 16
                            // long; the method returns with the message shown but no field focused
                            // or highlighted.
                            return;
                        }
                    } else {
                        this.setFocus(this.card1Edit);
                        view = this.card1Edit;
                    }
                } else if (shaba.isEmpty() || shaba.length() == 24 && PriceFormatter.isValidIban(String.format("%s%s", "IR", shaba))) {
                    // An account number passes when empty or at least three characters long; its
                    // content is not checked.
                    if (account.isEmpty() || account.length() >= 3) {
                        // Also keep the card in the saved list
                        if (savedCard) {
                            CardRepository cardRepository = new CardRepository(this);
                            // The current Unix time is stored as a string with the card, the same
                            // kind of value onCardClicked writes through updateLastUsed.
                            cardRepository.addCard(owner, card, shaba, bank, account, String.valueOf(TimeUtil.currentUnixTime()));
                        }
                        this.cardData = new CardData(owner, card, shaba, bank, account);
                        Intent data = new Intent();
                        // Uses the same key that onCreate reads the incoming CardData from.
                        data.putExtra("ParamsDataIntent", this.cardData);
                        this.setResult(RESULT_OK, data);
                        this.finish();
                        return;
                    }
                    this.showMessage(this.getString(R.string.massageAnInCorrect));
                    this.setFocus(this.accountNumberEdit);
                    view = this.accountNumberEdit;
                } else {
                    this.showMessage(this.getString(R.string.massageShabInCorrect));
                    this.setFocus(this.shabaEdit);
                    view = this.shabaEdit;
                }
            } else {
                this.showMessage(this.getString(R.string.massageShabCardIsEmpty));
                this.setFocus(this.card1Edit);
                view = this.card1Edit;
            }
            // Reached only on a failure; view is the field that was just focused.
            this.highlightField(view);
        }
        catch (Exception exception) {}
    }

    /**
     * Used by the continue button: validates and returns the data without storing the card.
     */
    private void submitWithoutSaving() {
        this.submitForm(false);
    }

    /**
     * Used by the save-and-continue button: stores the card in CardRepository before returning it.
     */
    private void saveAndSubmit() {
        this.submitForm(true);
    }

    /**
     * Prefills the form from cardData. A null cardData or a card number shorter than 16 characters
     * throws and is swallowed, so every later step is skipped, the bank selection included.
     */
    public void fillFields() {
        try {
            this.accountNumberEdit.setText(this.cardData.getAccountNumber());
            this.ownerEdit.setText(this.cardData.getOwner());
            this.shabaEdit.setText(this.cardData.getShaba());
            if (this.cardData.getCardNumber() != null && !this.cardData.getCardNumber().isEmpty()) {
                this.card1Edit.setText(this.cardData.getCardNumber().substring(0, 4));
                this.card2Edit.setText(this.cardData.getCardNumber().substring(4, 8));
                this.card3Edit.setText(this.cardData.getCardNumber().substring(8, 12));
                this.card4Edit.setText(this.cardData.getCardNumber().substring(12, 16));
            }
            // Bank names are matched case-insensitively against the same array that feeds the
            // spinner; with no match the position stays 0, and with several matches the last one
            // wins.
            CharSequence[] banks = this.getResources().getTextArray(R.array.bank_names);
            int position = 0;
            int i = 0;
            while (i < banks.length) {
                if (this.cardData.getBankName().equalsIgnoreCase(banks[i].toString())) {
                    position = i;
                }
                ++i;
            }
            this.bankSpinner.setSelection(position);
        }
        catch (Exception exception) {}
    }

    /**
     * Asks for confirmation before deleting a saved card; both buttons share one listener, which
     * acts only on the positive button.
     */
    @Override
    public void onCardSelected(final CardItem item) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    try {
                        CardRepository cardRepository = new CardRepository(CardBankActivity.this);
                        cardRepository.deleteCard(item.getId());
                        // After deleting, the list is reloaded from a new repository instead of
                        // removing the row locally, so the adapter matches stored data; an emptied
                        // list hides the saved-cards section.
                        CardRepository freshRepository = new CardRepository(CardBankActivity.this);
                        CardBankActivity.this.cardAdapter.replaceCards(freshRepository.getCards());
                        if (CardBankActivity.this.cardAdapter.getItemCount() == 0) {
                            CardBankActivity.this.favoriteLayout.setVisibility(View.GONE);
                        }
                    }
                    catch (Exception exception) {
                    }
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(this.getResources().getString(R.string.massageQuestionRemoveRowCard)).setPositiveButton(this.getString(R.string.yes), listener).setNegativeButton(this.getString(R.string.cancel), listener);
        AlertDialog dialog = builder.create();
        // Font, color and size are applied after show() because the dialog's message and button
        // views exist only once it is shown; without a font from AppController the default styling
        // stays.
        dialog.show();
        Typeface typeface = AppController.getInstance().getFont(0);
        if (typeface != null) {
            TextView messageText = dialog.getWindow().findViewById(android.R.id.message);
            messageText.setTypeface(typeface);
            messageText.setTextColor(this.getResources().getColor(R.color.colorGrayDark));
            messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.text_font_size_small));
            // android.R.id.button1 is the positive (yes) button and button2 the negative (cancel)
            // one.
            Button button1 = dialog.getWindow().findViewById(android.R.id.button1);
            button1.setTypeface(typeface);
            button1.setTextColor(this.getResources().getColor(R.color.colorGrayDark));
            button1.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.text_font_size_small));
            Button button2 = dialog.getWindow().findViewById(android.R.id.button2);
            button2.setTypeface(typeface);
            button2.setTextColor(this.getResources().getColor(R.color.colorGrayDark));
            button2.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.text_font_size_small));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_card_bank_layout);
        // Read before the views are bound; it may be null when the caller sends no data, which
        // fillFields absorbs in its catch.
        this.cardData = (CardData)this.getIntent().getSerializableExtra("ParamsDataIntent");
        this.favoriteLayout = (LinearLayout)this.findViewById(R.id.fav_linear);
        this.shabaEdit = (EditTextSpecial)this.findViewById(R.id.shaba);
        this.accountNumberEdit = (EditTextSpecial)this.findViewById(R.id.accountNumber);
        this.ownerEdit = (EditTextSpecial)this.findViewById(R.id.owner);
        this.card1Edit = (EditTextSpecial)this.findViewById(R.id.card_1);
        this.card2Edit = (EditTextSpecial)this.findViewById(R.id.card_2);
        this.card3Edit = (EditTextSpecial)this.findViewById(R.id.card_3);
        this.card4Edit = (EditTextSpecial)this.findViewById(R.id.card_4);
        // On paste into the first group, a clipboard value that is exactly 16 characters after
        // digit normalization fills all four groups and puts the cursor at the end of the last.
        // Any other length changes nothing here. Setting the texts also fires the group watchers,
        // which move focus forward group by group.
        this.card1Edit.setEditTextActionInterface(new TextActionListener(){

            @Override
            public void onPaste() {
                try {
                    ClipboardManager clipboardManager = (ClipboardManager)CardBankActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                    String pasted = DigitConverter.normalizeDigits(clipboardManager.getText().toString().trim());
                    // Spread a pasted 16-digit card number over the four fields
                    if (pasted.length() == 16) {
                        CardBankActivity.this.card1Edit.setText(pasted.substring(0, 4));
                        CardBankActivity.this.card2Edit.setText(pasted.substring(4, 8));
                        CardBankActivity.this.card3Edit.setText(pasted.substring(8, 12));
                        CardBankActivity.this.card4Edit.setText(pasted.substring(12, 16));
                        CardBankActivity.this.card4Edit.setSelection(CardBankActivity.this.card4Edit.getText().toString().length());
                    }
                }
                catch (Exception exception) {}
            }

            @Override
            public void onCut() {
            }

            @Override
            public void onCopy() {
            }
        });
        // A value that is 24 characters after normalization is set as is. Then the first 24
        // characters after the first "IR" replace it. Without "IR", indexing [1] throws, as does
        // fewer than 24 characters after it, and the catch ends the handler, so the earlier result
        // stands.
        this.shabaEdit.setEditTextActionInterface(new TextActionListener(){

            @Override
            public void onPaste() {
                try {
                    ClipboardManager clipboardManager = (ClipboardManager)CardBankActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                    String pasted = clipboardManager.getText().toString().trim();
                    String pasted1 = DigitConverter.normalizeDigits(pasted);
                    if (pasted1.length() == 24) {
                        CardBankActivity.this.shabaEdit.setText(pasted1);
                    }
                    // Text with the "IR" prefix: keep the 24 digits after it
                    String shabaDigits = DigitConverter.normalizeDigits(pasted.split("IR")[1]).substring(0, 24);
                    if (shabaDigits.length() == 24) {
                        CardBankActivity.this.shabaEdit.setText(shabaDigits);
                    }
                }
                catch (Exception exception) {}
            }

            @Override
            public void onCut() {
            }

            @Override
            public void onCopy() {
            }
        });
        // Typing the fourth character jumps to the next group; the first group has no backward
        // move.
        this.card1Edit.addTextChangedListener(new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 4) {
                    CardBankActivity.this.card2Edit.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        this.card2Edit.addTextChangedListener(new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 4) {
                    CardBankActivity.this.card3Edit.requestFocus();
                }
                // Going from some text to empty, such as deleting the last digit, sends focus back
                // to the first group with the cursor at its end.
                if (s.length() == 0 && CardBankActivity.this.prevCard2Length > 0) {
                    CardBankActivity.this.card1Edit.requestFocus();
                    CardBankActivity.this.card1Edit.setSelection(CardBankActivity.this.card1Edit.getText().toString().length());
                }
                // Recorded after the checks so the next change compares against this length.
                CardBankActivity.this.prevCard2Length = s.length();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Deleting in an empty group moves back to the previous one
        this.card2Edit.setOnKeyListener(new View.OnKeyListener(){

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Fires only when the field was already empty before the key, a case the text
                // watcher cannot see because no text changes.
                if (keyCode == KeyEvent.KEYCODE_DEL && CardBankActivity.this.card2Edit.getText().toString().length() == 0 && CardBankActivity.this.prevCard2Length == 0) {
                    CardBankActivity.this.card1Edit.requestFocus();
                }
                // Returning false lets the field still handle the key itself.
                return false;
            }
        });
        this.card3Edit.addTextChangedListener(new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same forward and backward moves as the second group, one group further along.
                if (s.length() == 4) {
                    CardBankActivity.this.card4Edit.requestFocus();
                }
                if (s.length() == 0 && CardBankActivity.this.prevCard3Length > 0) {
                    CardBankActivity.this.card2Edit.requestFocus();
                    CardBankActivity.this.card2Edit.setSelection(CardBankActivity.this.card2Edit.getText().toString().length());
                }
                CardBankActivity.this.prevCard3Length = s.length();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        this.card3Edit.setOnKeyListener(new View.OnKeyListener(){

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Delete in the already-empty third group goes back to the second, with the cursor
                // at its end.
                if (keyCode == KeyEvent.KEYCODE_DEL && CardBankActivity.this.card3Edit.getText().toString().length() == 0 && CardBankActivity.this.prevCard3Length == 0) {
                    CardBankActivity.this.card2Edit.requestFocus();
                    CardBankActivity.this.card2Edit.setSelection(CardBankActivity.this.card2Edit.getText().toString().length());
                }
                return false;
            }
        });
        // The last group has no forward jump; it only moves back to the third group when emptied.
        this.card4Edit.addTextChangedListener(new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0 && CardBankActivity.this.prevCard4Length > 0) {
                    CardBankActivity.this.card3Edit.requestFocus();
                    CardBankActivity.this.card3Edit.setSelection(CardBankActivity.this.card3Edit.getText().toString().length());
                }
                CardBankActivity.this.prevCard4Length = s.length();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        this.card4Edit.setOnKeyListener(new View.OnKeyListener(){

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Delete in the already-empty fourth group goes back to the third, with the cursor
                // at its end.
                if (keyCode == KeyEvent.KEYCODE_DEL && CardBankActivity.this.card4Edit.getText().toString().length() == 0 && CardBankActivity.this.prevCard4Length == 0) {
                    CardBankActivity.this.card3Edit.requestFocus();
                    CardBankActivity.this.card3Edit.setSelection(CardBankActivity.this.card3Edit.getText().toString().length());
                }
                return false;
            }
        });
        this.bankSpinner = (Spinner)this.findViewById(R.id.bank);
        // The spinner's adapter must be set before fillFields runs at the end of onCreate, since
        // fillFields selects a position in it.
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, this.getResources().getTextArray(R.array.bank_names));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.bankSpinner.setAdapter(adapter);
        TextViewSpecial saveAndNext = (TextViewSpecial)this.findViewById(R.id.save_continue);
        saveAndNext.setOnClickListener(new View.OnClickListener(){

            public void onClick(View v) {
                CardBankActivity.this.saveAndSubmit();
            }
        });
        TextViewSpecial next = (TextViewSpecial)this.findViewById(R.id.continue_);
        next.setOnClickListener(new View.OnClickListener(){

            public void onClick(View v) {
                CardBankActivity.this.submitWithoutSaving();
            }
        });
        this.setFocus(this.ownerEdit);
        RecyclerView bankCardsList = (RecyclerView)this.findViewById(R.id.recyclerView);
        // Saved cards are loaded once here; later changes come only from the delete dialog's
        // reload.
        this.cardAdapter = new BankCardAdapter(this, new CardRepository(this).getCards(), this);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        bankCardsList.setLayoutManager(manager);
        bankCardsList.setAdapter(this.cardAdapter);
        // The saved-cards section is made visible only when at least one card exists.
        if (this.cardAdapter.getItemCount() > 0) {
            this.favoriteLayout.setVisibility(View.VISIBLE);
        }
        // Runs last so every field and the spinner adapter exist before prefilling.
        this.fillFields();
    }

    /**
     * Returns a saved card directly, without the form's validation, after stamping its last-used
     * time with the current Unix time.
     */
    @Override
    public void onCardClicked(CardItem item) {
        try {
            CardRepository cardRepository = new CardRepository(this);
            cardRepository.updateLastUsed(item.getId(), String.valueOf(TimeUtil.currentUnixTime()));
            this.cardData = new CardData(item.getOwner(), item.getCardNumber(), item.getShaba(), item.getBankName(), item.getAccountNumber());
            Intent data = new Intent();
            data.putExtra("ParamsDataIntent", this.cardData);
            this.setResult(RESULT_OK, data);
            this.finish();
        }
        catch (Exception exception) {}
    }
}
