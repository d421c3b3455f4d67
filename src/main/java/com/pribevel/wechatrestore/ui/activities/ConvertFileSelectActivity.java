/*
 * Reads the AbilityEnum and the source file paths from the extras that
 * NavigateUtil.goConvertFileSelectActivity puts. It shows the ability's description as the title
 * and as a label, and lists the paths one per line.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.TextView;

import com.pribevel.wechatrestore.constants.AbilityEnum;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.utils.NavigateUtil;

/**
 * Shows the chosen conversion and the files to convert.
 */
public class ConvertFileSelectActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_convert_file_select);
        // The cast needs the extra to be an AbilityEnum; a start without it fails at getDesc,
        // because nothing supplies a default.
        AbilityEnum ability = (AbilityEnum) getIntent().getSerializableExtra(NavigateUtil.EXTRA_ABILITY);
        setTitle(ability.getDesc());
        ((TextView) findViewById(R.id.tvAbility)).setText(ability.getDesc());
        ((TextView) findViewById(R.id.tvFiles)).setText(TextUtils.join("\n", getIntent().getStringArrayListExtra(NavigateUtil.EXTRA_SRC_FILES)));
    }
}
