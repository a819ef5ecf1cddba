/*
 * Builds one gathered-calligraphy work from a passage of text. onCreate reads the extras, falling
 * back to the stored user id. buildContents turns the text into one cell per character, showWords
 * lays the cells out, the first cell is selected and loadModels starts. Each model response fills
 * the candidate list of every cell with that character and preselects the first candidate. Picking
 * a candidate in the lower grid assigns it to the selected cell and moves to the next cell.
 * contents, selectedPosition and columns are shared by both adapters and the span lookup, and the
 * code refreshes the word adapter after changing them. doSave checks the title, the name and every
 * cell's model before posting.
 */
package com.lordedex.hwas.activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwas.R;
import com.lordedex.hwas.adapter.GatherWordModelAdapter;
import com.lordedex.hwas.entity.CalligraphyGatherWord;
import com.lordedex.hwas.entity.CalligraphyGatherWordContent;
import com.lordedex.hwas.entity.CalligraphyModel;
import com.lordedex.hwas.util.Const;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.HttpUtil;
import com.lordedex.hwas.util.HttpUtilListener;
import com.lordedex.hwas.util.ImageLoader;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.StatusBarUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.RecyclerExtras;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 集字：splits the text passed by ArticleListActivity (descDefault, lines separated by "\n") into
 * one CalligraphyGatherWordContent per character, fetches each character's calligraphy models in
 * the chosen font, lets the user pick one model per character and saves the gathered work for the
 * user. typeIdDefault 2 marks a couplet; fontIdDefault uses the dictionary's font numbering
 * (1-5 = font category 1-5 with model type 2, 6 = font category 1 with model type 3).
 */
public class GatherWordEditActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = GatherWordEditActivity.class.getSimpleName();

    /**
     * Caps the grid width: a line longer than 7 characters wraps onto further rows, while a
     * shorter text gets exactly the width of its longest line.
     */
    private static final int MAX_COLUMNS = 7;

    private int mColor = 0xfdfdfd;
    private int mAlpha = 0;

    private Toolbar mToolbar;
    private TextView tvActivityTitle;
    private EditText editTitle;
    private EditText editName;
    private RecyclerView rvWords;
    private TextView tvModelTips;
    private RecyclerView rvModels;
    private Button btnSave;

    private int userId = 0;
    private int typeId = 1;
    private int fontId = 6;
    private String desc = "";

    private List<CalligraphyGatherWordContent> contents = new ArrayList<>();
    /**
     * Stays -1 until selectWord(0) runs; after that it is always an index into contents.
     */
    private int selectedPosition = -1;
    /**
     * Starts at 1 so the GridLayoutManager never gets a span count of 0; buildContents raises it
     * to the longest line, capped at MAX_COLUMNS.
     */
    private int columns = 1;

    private WordAdapter wordAdapter;
    private GatherWordModelAdapter modelAdapter;
    /**
     * The list the current model adapter was built over; candidate click positions index into it.
     */
    private List<CalligraphyModel> shownModels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_gather_word_edit);

            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);

            tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);
            editTitle = (EditText) findViewById(R.id.editTitle);
            editName = (EditText) findViewById(R.id.editName);
            rvWords = (RecyclerView) findViewById(R.id.rvWords);
            tvModelTips = (TextView) findViewById(R.id.tvModelTips);
            rvModels = (RecyclerView) findViewById(R.id.rvModels);
            btnSave = (Button) findViewById(R.id.btnSave);
            tvActivityTitle.setText("集字");

            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                userId = extras.getInt("userId", 0);
                desc = extras.getString("descDefault", "");
                typeId = extras.getInt("typeIdDefault", 1);
                fontId = extras.getInt("fontIdDefault", 6);
                editName.setText(extras.getString("nameDefault", ""));
                editTitle.setText(extras.getString("titleDefault", ""));
            }
            // Without an id in the extras, the stored signed-in id is used.
            if (userId <= 0) {
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
                userId = pref.getInt(Const.KEY_USER_ID, 0);
            }

            buildContents();
            // Returns before any adapter is created, so both null checks in onDestroy skip their
            // clears.
            if (userId <= 0 || contents.size() == 0) {
                DialogUtils.alert(activity, "提示", "没有可集字的内容");
                return;
            }

            showWords();
            btnSave.setOnClickListener(this);
            // selectWord calls wordAdapter, so showWords must come first; loadModels comes last so
            // each response refreshes adapters that already exist.
            selectWord(0);
            loadModels();
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage(), ex);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The word adapter owns its own ImageLoader, reached through its il field.
            if (wordAdapter != null) wordAdapter.il.clearEx();
            if (modelAdapter != null) modelAdapter.clearEx();
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(activity, mColor, mAlpha);
        StatusBarUtil.setLightMode(activity);
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.btnSave) {
                doSave();
            }
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage(), ex);
        }
    }

    /**
     * One cell per non-blank character; lineId is the 1-based line, displayNo the 1-based place in
     * that line and gridId the 1-based cell number over the whole text.
     */
    private void buildContents() {
        contents.clear();
        if (Utils.isEmpty(desc)) return;
        int lineNo = 0;
        for (String line : desc.split("\n")) {
            // \\s also strips whitespace inside a line, so "春 风" becomes two adjacent cells; a
            // line holding only spaces is skipped and does not advance lineNo.
            line = line.replaceAll("\\s", "");
            if (line.length() == 0) continue;
            lineNo++;
            int col = 0;
            for (int i = 0; i < line.length(); ) {
                // Walks the line by code point, so a character outside the Basic Multilingual
                // Plane, stored as two chars, still becomes one cell.
                int cp = line.codePointAt(i);
                i += Character.charCount(cp);
                col++;
                CalligraphyGatherWordContent c = new CalligraphyGatherWordContent();
                // gridId follows contents.size(), so numbering runs on across lines. For
                // "春风化雨\n花开" the six cells get gridId 1 to 6, lineId 1,1,1,1,2,2 and displayNo 1
                // to 4, then 1 to 2.
                c.setGridId(contents.size() + 1);
                c.setLineId(lineNo);
                c.setDisplayNo(col);
                c.setKeyword(new String(Character.toChars(cp)));
                contents.add(c);
            }
            // With that example columns ends as max(1, min(4, 7)) = 4; a 10-character line would
            // make it 7.
            columns = Math.max(columns, Math.min(col, MAX_COLUMNS));
        }
    }

    private void showWords() {
        GridLayoutManager layoutManager = new GridLayoutManager(activity, columns);
        // The last character of a line fills the rest of its row, so every line starts a new row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                CalligraphyGatherWordContent c = contents.get(position);
                boolean lastOfLine = position == contents.size() - 1
                        || contents.get(position + 1).getLineId() != c.getLineId();
                // The last cell of a line takes the spans left in its row. With 4 columns, a
                // 2-character line ends at displayNo 2: (2-1)%4 = 1, so the span is 3 and 1 + 3
                // fills the row. With 7 columns, the 10th character of a line sits at (10-1)%7 = 2
                // and spans 5.
                return lastOfLine ? columns - (c.getDisplayNo() - 1) % columns : 1;
            }
        });
        rvWords.setLayoutManager(layoutManager);
        wordAdapter = new WordAdapter();
        rvWords.setAdapter(wordAdapter);

        // Candidate models are always shown three per row, whatever the width of the text.
        rvModels.setLayoutManager(new GridLayoutManager(activity, 3));
    }

    private void selectWord(int position) {
        // Out-of-range positions are ignored, and this also covers an empty contents list.
        if (position < 0 || position >= contents.size()) return;
        selectedPosition = position;
        // A full refresh redraws the frame on both the old and the new selection.
        wordAdapter.notifyDataSetChanged();
        rvWords.scrollToPosition(position);
        showModels();
    }

    /**
     * The adapter gets a copy of the cell's models, because its clearEx empties the list it holds.
     */
    private void showModels() {
        // The previous model adapter is cleared before a new one is built for the newly selected
        // cell.
        if (modelAdapter != null) modelAdapter.clearEx();
        // c is final, so a click applies to the cell that was selected when this adapter was
        // built.
        final CalligraphyGatherWordContent c = contents.get(selectedPosition);
        shownModels = new ArrayList<>(c.getModels());
        // For 风 with three candidates, the tip reads “风”的范字（3）.
        tvModelTips.setText("“" + c.getKeyword() + "”的范字（" + shownModels.size() + "）");

        modelAdapter = new GatherWordModelAdapter(activity, R.layout.item_gather_word_model, shownModels, 0, 0, false);
        modelAdapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    if (position >= 0 && position < shownModels.size()) {
                        chooseModel(c, shownModels.get(position));
                        // Moves on to the next character once this one has its model.
                        if (selectedPosition < contents.size() - 1) {
                            selectWord(selectedPosition + 1);
                        } else {
                            // On the last cell there is nothing to move to, but the word grid
                            // still has to redraw to show the newly chosen image.
                            wordAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception ex) {
                    LogUtil.log(TAG, ex.getMessage());
                }
            }
        });
        rvModels.setAdapter(modelAdapter);
    }

    private void chooseModel(CalligraphyGatherWordContent c, CalligraphyModel m) {
        // Copies the model's id, normal image key and timestamp onto the cell; the word grid loads
        // its picture from these, and doSave sends them.
        c.setModelId(m.getId());
        c.setSrcImage(m.getNormalImage());
        c.setLastModified(m.getLastModified());
    }

    /**
     * One request per distinct character; each answer fills the cells of that character and
     * preselects its first model.
     */
    private void loadModels() {
        // fontId 6 maps to category 1 with model type 3; any other value is used as the category
        // with type 2, so fontId 4 gives categoryId 4 and typeId 2.
        int categoryId = fontId == 6 ? 1 : fontId;
        int modelTypeId = fontId == 6 ? 3 : 2;
        // LinkedHashSet keeps the order of first appearance and drops repeats, so "天天向上" sends
        // three requests, not four.
        Set<String> keywords = new LinkedHashSet<>();
        for (CalligraphyGatherWordContent c : contents) keywords.add(c.getKeyword());

        for (final String keyword : keywords) {
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(new BasicNameValuePair("categoryId", String.valueOf(categoryId)));
            list.add(new BasicNameValuePair("typeId", String.valueOf(modelTypeId)));
            list.add(new BasicNameValuePair("keyword", keyword));
            // Each callback touches only the cells of its own keyword and refreshes the views
            // itself, so the cells end up the same whichever answer comes first.
            HttpUtil.doPost(activity, "", "/hw/calligraphyModelService/findModelsByFontCategoryIdAndTypeIdAndKeyword.action", list, new HttpUtilListener() {
                @Override
                public void onFinish(String response) {
                    try {
                        List<CalligraphyModel> models = new ArrayList<>();
                        if (!Utils.isEmpty(response)) {
                            Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
                            List<CalligraphyModel> temp = gson.fromJson(response, new TypeToken<List<CalligraphyModel>>() {}.getType());
                            if (temp != null) {
                                for (CalligraphyModel m : temp) {
                                    // Drops candidates without an image key or timestamp, because
                                    // the word grid needs both to load a picture.
                                    if (!Utils.isEmpty(m.getNormalImage()) && m.getLastModified() != null) {
                                        models.add(m);
                                    }
                                }
                            }
                        }
                        for (CalligraphyGatherWordContent c : contents) {
                            if (keyword.equals(c.getKeyword())) {
                                // Each cell gets its own copy of the list, so repeated characters
                                // share no list object.
                                c.setModels(new ArrayList<>(models));
                                // Only a cell still without a model gets the first candidate; a
                                // choice the user has already made is kept.
                                if (c.getModelId() <= 0 && models.size() > 0) {
                                    chooseModel(c, models.get(0));
                                }
                            }
                        }
                        wordAdapter.notifyDataSetChanged();
                        // Rebuilds the candidate grid only when this keyword belongs to the
                        // selected cell, so the visible candidates match that cell.
                        if (selectedPosition >= 0 && keyword.equals(contents.get(selectedPosition).getKeyword())) {
                            showModels();
                        }
                    } catch (Exception ex) {
                        LogUtil.log(TAG, ex.getMessage(), ex);
                    }
                }

                @Override
                public void onError(Exception ex) {
                    LogUtil.log(TAG, "服务端错误：" + ex.getMessage(), ex);
                }
            });
        }
    }

    private void doSave() {
        String name = editName.getText().toString().trim();
        String title = editTitle.getText().toString().trim();
        // The title is checked before the name, so with both empty only the title message appears.
        if (Utils.isEmpty(title)) {
            DialogUtils.alert(activity, "提示", "标题不能为空");
            return;
        }
        if (Utils.isEmpty(name)) {
            DialogUtils.alert(activity, "提示", "名称不能为空");
            return;
        }
        // Cells are sent without their candidate lists; Gson leaves the null models out.
        List<CalligraphyGatherWordContent> cells = new ArrayList<>();
        for (CalligraphyGatherWordContent c : contents) {
            // The first cell without a model stops the save and becomes selected, so its
            // candidates come up for choosing.
            if (c.getModelId() <= 0) {
                DialogUtils.alert(activity, "提示", "“" + c.getKeyword() + "”还没有选择范字");
                selectWord(contents.indexOf(c));
                return;
            }
            CalligraphyGatherWordContent cell = new CalligraphyGatherWordContent();
            cell.setGridId(c.getGridId());
            cell.setLineId(c.getLineId());
            cell.setDisplayNo(c.getDisplayNo());
            cell.setKeyword(c.getKeyword());
            cell.setModelId(c.getModelId());
            cell.setSrcImage(c.getSrcImage());
            cell.setLastModified(c.getLastModified());
            cell.setModels(null);
            cells.add(cell);
        }
        // It is final so the response callback can reuse it; the lastModified values in contents
        // are written with the same date format the responses are read with.
        final Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();

        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("id", "0"));
        list.add(new BasicNameValuePair("userId", String.valueOf(userId)));
        list.add(new BasicNameValuePair("typeId", String.valueOf(typeId)));
        list.add(new BasicNameValuePair("fontId", String.valueOf(fontId)));
        list.add(new BasicNameValuePair("name", name));
        list.add(new BasicNameValuePair("title", title));
        // desc goes as the caller passed it, with line breaks and spaces intact, while the cells
        // carry the characters with whitespace removed.
        list.add(new BasicNameValuePair("description", desc));
        list.add(new BasicNameValuePair("contents", gson.toJson(cells)));
        HttpUtil.doPost(activity, "集字保存中", "/hw/calligraphyGatherWordService/set.action", list, new HttpUtilListener() {
            @Override
            public void onFinish(String response) {
                try {
                    CalligraphyGatherWord word = null;
                    if (!Utils.isEmpty(response)) {
                        word = gson.fromJson(response, new TypeToken<CalligraphyGatherWord>() {}.getType());
                    }
                    // Success is judged only by the body parsing to a non-null
                    // CalligraphyGatherWord; the screen closes once the dialog is confirmed.
                    if (word != null) {
                        DialogUtils.confirm(activity, "提示", "集字已保存，可在“我的-集字设计”中查看", "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                    } else {
                        DialogUtils.alert(activity, "提示", "保存失败");
                    }
                } catch (Exception ex) {
                    LogUtil.log(TAG, ex.getMessage(), ex);
                    // A body that fails to parse ends here and is reported the same way as a
                    // failed save.
                    DialogUtils.alert(activity, "错误", "保存失败");
                }
            }

            @Override
            public void onError(Exception ex) {
                LogUtil.log(TAG, "服务端错误：" + ex.getMessage(), ex);
                DialogUtils.alert(activity, "服务端错误", "保存失败");
            }
        });
    }

    /**
     * The characters of the text, each showing its chosen model; the selected one is framed.
     */
    private class WordAdapter extends RecyclerView.Adapter<WordAdapter.WordHolder> {
        /**
         * Built with the activity as its context; onDestroy clears it through wordAdapter.il.
         */
        final ImageLoader il = new ImageLoader(activity, 0, 0, false);

        @Override
        public WordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new WordHolder(LayoutInflater.from(activity).inflate(R.layout.item_gather_word_content, parent, false));
        }

        @Override
        public void onBindViewHolder(WordHolder holder, final int position) {
            try {
                CalligraphyGatherWordContent c = contents.get(position);
                holder.tvKeyword.setText(c.getKeyword());
                // The frame follows selectedPosition, which is why selectWord and the model
                // callbacks refresh the whole adapter.
                holder.divItem.setBackground(ContextCompat.getDrawable(activity, position == selectedPosition
                        ? R.drawable.panel_bg_item_selected : R.drawable.panel_bg_item_normal));
                // Loads a picture only when the cell has both an image key and a timestamp; until
                // then the image view is cleared and only the character shows.
                if (!Utils.isEmpty(c.getSrcImage()) && c.getLastModified() != null) {
                    il.loadUrl(holder.ivIcon, Utils.toFileName(c.getSrcImage()), Utils.toUrl(c.getSrcImage()), c.getLastModified());
                } else {
                    il.clear(holder.ivIcon);
                }
                // A tap selects the cell at the bound position and rebuilds the candidate grid for
                // it.
                holder.divItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectWord(position);
                    }
                });
            } catch (Exception ex) {
                LogUtil.log(TAG, ex.getMessage());
            }
        }

        @Override
        public int getItemCount() {
            return contents.size();
        }

        class WordHolder extends RecyclerView.ViewHolder {
            LinearLayout divItem;
            ImageView ivIcon;
            TextView tvKeyword;

            WordHolder(View v) {
                super(v);
                divItem = (LinearLayout) v.findViewById(R.id.divItem);
                ivIcon = (ImageView) v.findViewById(R.id.ivIcon);
                tvKeyword = (TextView) v.findViewById(R.id.tvKeyword);
            }
        }
    }
}
