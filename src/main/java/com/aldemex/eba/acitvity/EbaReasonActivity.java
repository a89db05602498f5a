/*
 * Screen that collects a free-text reason. Its title-bar submit button returns the text to the
 * calling screen as the "note" extra with result code 10, hides the keyboard and closes.
 */
package com.aldemex.eba.acitvity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.aldemex.eba.R;

public class EbaReasonActivity extends EBABaseActivity
{
    private Button mupdateButton;
    private EditText medit;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        
        super.onCreate(savedInstanceState);
        setContentViewAt(R.layout.activity_reason,false,true);
        setTitle("备注原因");
        initView();
        setBackTouming();
    }

    public void initTitleView()
    {
        // The title button is found with findViewById, and its click is handled by lis under the
        // id title_functionBtn.
        mupdateButton = (Button) findViewById(R.id.title_functionBtn);
        mupdateButton.setText("提交");
        mupdateButton.setOnClickListener(lis);
    }
	public void hideTitleBtn() {
	}

    private View.OnClickListener lis = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.title_functionBtn:
                {
                    String handlerNote =  medit.getText().toString();
                    Intent intent = new Intent();
                    intent.putExtra("note", handlerNote);
                    // Callers must check for result code 10; the note may be an empty string if
                    // nothing was typed.
                    setResult(10, intent);
                    // The keyboard is hidden before finish() so it does not stay on the screen
                    // that comes back.
                    hintKeyboard();
                    finish();
                }
                    break;
            }
        }
    };

    public void initView()
    {
        medit = (EditText) findViewById(R.id.reason);
    }
    /**
     * Hides the soft keyboard for the window of the view that has focus, but only when the input
     * method is active.
     */
    private void hintKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive())
        {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
