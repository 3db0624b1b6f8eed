/*
 * Reusable one-field editor: the caller puts a field label in the "name" extra and a starting
 * value in "content", and these set the title, the hint and the initial text. Confirming returns
 * the trimmed input as the "text" extra with RESULT_OK. Empty input only shows a toast and keeps
 * the screen open.
 */
package com.zalneren.chuanyue.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneren.chuanyue.R;

/**
 * @title: 设置
 * @describe: 设置
 */
public class SetInfoActivity extends BaseActivity {
    private TextView back;// 标题布局
    private static final int USERNAME = 7; // 请求码

    private static final int USERPHONE = 6; // 请求码

    private static final int USEREMAIL = 8; // 请求码

    private String content;

    private String frompre;

    private TextView title;
    private Button btn_OK;
    private EditText et_text;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_setinfo);
    }

    @Override
    public void initView() {
        et_text = (EditText) findViewById(R.id.et_text);
        btn_OK = (Button) findViewById(R.id.btn_OK);
        back = (TextView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        findViewById(R.id.btn_right).setVisibility(View.INVISIBLE);

        frompre = getIntent().getStringExtra("name");
        content = getIntent().getStringExtra("content");

        // For example, name "意见" gives the hint "请填写您的意见" and the title "设置意见".
        et_text.setHint("请填写您的" + frompre);
        et_text.setText(content);

        title.setText("设置" + frompre);
    }

    @Override
    public void setListener() {
        btn_OK.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                back();
                break;
            case R.id.btn_OK:
                // Trimming makes input of only spaces count as empty, so it gets the toast instead
                // of a result.
                String text = et_text.getText().toString().trim();
                if (!text.isEmpty()) {
                    Intent data = new Intent();
                    data.putExtra("text", text);
                    // The result is set before leaving so the caller's onActivityResult receives
                    // it; the back path sets no result here.
                    setResult(Activity.RESULT_OK, data);
                    back();
                } else {
                    Toast.makeText(this, "您可能忘了写点什么了吗？", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }
}
