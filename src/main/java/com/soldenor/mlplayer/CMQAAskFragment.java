/*
 * Builds and submits a question: text, category, optional reward, optional picture, mentioned
 * experts and an anonymity flag, sent through CMQAList, whose outcome arrives in OnRequestFinish.
 * Experts are tracked twice, in expertList and as MyForegroundColorSpan spans tagged with the
 * expert id inside the editor. A text watcher, a delete-key listener and the remove helpers keep
 * those two in step. The draft of experts, text and category is saved to the "expertData"
 * preferences in onPause. initExpertData restores it once the shared category list has at least
 * one entry, either at start or after the category load listener fires. Picked pictures are loaded
 * as thumbnails, and their files are deleted when replaced, removed, posted or left behind.
 */
package com.soldenor.mlplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soldenor.blxt.R;
import com.soldenor.mlplayer.business.CMMyInfo;
import com.soldenor.mlplayer.business.CMQACategory;
import com.soldenor.mlplayer.business.CMQACategoryItem;
import com.soldenor.mlplayer.business.CMQAList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.ui.MyForegroundColorSpan;
import com.soldenor.mlplayer.ui.WebImageCache;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.DialogBotttomUtils;
import com.soldenor.mlplayer.utils.GetPictureUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One object is the listener for everything here: the ask request, the image-delete and
 * expert-picker dialogs (request codes 5 and 4), every button click and picture selection.
 */
public class CMQAAskFragment extends BaseFragment implements IMCommon.IMSimpleResultListener,IMCommon.IMUpdateDataListener,BaseActivity.OnFragmentResultListener,View.OnClickListener,GetPictureUtils.OnSelectPicFinishListener{
    private EditText mText = null;
    /**
     * Length limit for the trimmed question text. It is checked only on submit and shown in the
     * counter; typing past it is not blocked.
     */
    private static final int mAskmax = 500;
    /**
     * Id of the chosen category. initExpertData sets it from the draft or the first category, and
     * the category popup changes it.
     */
    private String mCategory = null;
    private CMQACategory cmqaCategory;
    /**
     * Null or empty means no picture is attached; otherwise it is the path of a picked file this
     * fragment deletes itself.
     */
    private String imgPath = null;
    private Bitmap bitmap;
    /**
     * Reward picked in the grid, 0 for none. mMyValue is the balance read when the reward popup
     * was last opened.
     */
    private int mValue = 0;
    int mMyValue = 0;
    private TextView edittext = null;
    private DialogBotttomUtils dialogImage = null;//图片
    ImageButton imageButtonPic = null;
    private SharedPreferences share = null;
    CMQAList mQaList = null;
    /**
     * Experts mentioned in the text, one entry per tagged span in mText; submit and onPause join
     * their ids and names with commas.
     */
    private List<ExpertBean> expertList = null;
    private CheckBox anonymit;
    private ImageButton btnDeleteImg = null;

    static CMQAAskFragment newInstance() {
        CMQAAskFragment f = new CMQAAskFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ui_qaask, container, false);
        return v;
    }

    @SuppressLint("InflateParams") @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(R.string.qaask);
        setLeftBack();
        //发送
        setMenu(R.menu.menu_commit);
        setMenuOnClick(new Toolbar.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Stays null when no expert is mentioned and is then sent as an empty string; ids
                // "a" and "b" give "a,b".
                String expertId = null;
                String sText = mText.getText().toString().trim();
                int isAnonymouse;
                // Sent as 1 when the anonymity box is checked, otherwise 0.
                if (!anonymit.isChecked())
                    isAnonymouse = 0;
                else
                    isAnonymouse = 1;
                CMGlobal.HideIME(getActivity(), mText);
                // Checks run in order, and the first failure shows a toast and sends nothing. A
                // placeholder category title means initExpertData has not run yet. After that come
                // empty text, text over 500 characters, and a reward above the balance.
                if (buttonquestion != null && buttonquestion.getText().equals(getActivity()
                        .getString(R.string.qachoicecate))) {
                    toastShow(getString(R.string.qachoicecatenotice));
                } else if (sText.length() == 0) {
                    toastShow(getString(R.string.content_isempty));
                    mText.setFocusable(true);
                } else if (sText.length() > mAskmax) {
                    toastShow(getString(R.string.content_over));
                    mText.setFocusable(true);
                } else if (mValue > mMyValue) {
                    toastShow(R.string.wanttoomore);
                    mText.setFocusable(true);
                } else {
                    // The last id is appended without a trailing comma and the loop breaks there;
                    // the other ids get a comma after them.
                    for (int i = 0; i < expertList.size(); i++) {
                        if (expertId == null) {
                            expertId = "";
                        }

                        if (i == (expertList.size() - 1)) {
                            expertId = expertId + expertList.get(i).expertId;
                            break;
                        } else {
                            expertId = expertId + expertList.get(i).expertId
                                    + ",";
                        }
                    }
                    // Both calls differ only in the image argument: an empty string when no
                    // picture is attached.
                    if (imgPath != null && !imgPath.equals("")) {
                        mQaList.AskQuestion(mCategory, isAnonymouse, mValue,
                                sText, imgPath, expertId == null ? ""
                                        : expertId);
                    } else {
                        mQaList.AskQuestion(mCategory, isAnonymouse, mValue,
                                sText, "", expertId == null ? "" : expertId);
                    }
                    // The wait dialog stays until cancelWait in OnRequestFinish. Cancelling it by
                    // hand stops the request if it is still running.
                    startWait(getString(R.string.committing),
                            new DialogInterface.OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    if (mQaList.IsRunning()) {
                                        mQaList.Cancel();
                                    }
                                    toastShow(getString(R.string.commit_cancel,
                                            getString(R.string.qaask)));
                                }
                            });

                }
                return true;
            }
        });

        // Created before initExpertData can run, since restoring the draft and submitting both
        // read expertList and mQaList.
        expertList = new ArrayList<ExpertBean>();
        mQaList = new CMQAList();
        mQaList.SetListener(this, this);
        expertButton = (Button) getView().findViewById(R.id.expert);
        expertButton.setOnClickListener(this);
        rewardButton = (Button) getView().findViewById(R.id.reward);
        rewardButton.setOnClickListener(this);
        buttonquestion = (Button) getView().findViewById(R.id.cateChoise);
        buttonquestion.setOnClickListener(this);
        // Bottom sheet with album, camera and cancel buttons, all handled by this fragment's
        // onClick; it is shown when no picture is attached.
        View view2 = LayoutInflater.from(getActivity()).inflate(
                R.layout.pop_uplod_select, null);
        Button btnFrame2 = (Button) view2.findViewById(R.id.button_album);
        btnFrame2.setOnClickListener(this);
        Button btnFrame3 = (Button) view2.findViewById(R.id.button_photograph);
        btnFrame3.setOnClickListener(this);
        Button btnFrame4 = (Button) view2.findViewById(R.id.button_cancel);
        btnFrame4.setOnClickListener(this);
        dialogImage = new DialogBotttomUtils(getActivity(), view2);
        imageButtonPic = (ImageButton) getView().findViewById(R.id.takepicture);
        imageButtonPic.setOnClickListener(this);
        btnDeleteImg = (ImageButton) getView().findViewById(R.id.btnDelete);
        // Removes the attached picture: it resets the button image, deletes the file, clears
        // imgPath and the "hasbitmap" tag, then hides itself.
        btnDeleteImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                imageButtonPic.destroyDrawingCache();
                imageButtonPic.setImageResource(R.drawable.but_getpic);
                new File(imgPath).delete();
                imgPath = "";
                v.setVisibility(View.GONE);
                imageButtonPic.setTag(null);
            }
        });
        // Hidden until getImage attaches a picture.
        btnDeleteImg.setVisibility(View.GONE);
        anonymit = (CheckBox) getView().findViewById(R.id.anonymity);
        mText = (EditText) getView().findViewById(R.id.edit);
        edittext = (TextView) getView().findViewById(R.id.edittext);
        // Counter starts at 0 of mAskmax; the text watcher updates it on every change.
        edittext.setText(Html.fromHtml(getString(R.string.content_continue, 0,
                mAskmax)));
        mText.addTextChangedListener(mTextWatcher);
        mText.setOnKeyListener(mOnKeyListener);
        // Category data is a shared singleton, so this listener replaces any earlier one.
        cmqaCategory = CMQACategory.GetInstance();
        cmqaCategory.SetListener(new IMCommon.IMUpdateDataListener() {

            @Override
            public void OnUpdateDataProgress(int nPercent) {
            }

            @Override
            public void OnUpdateDataFinish(int Result) {
                // The category load can finish after the view is gone, or fail with no category.
                // Setting popCategory to null makes toggleCategory rebuild the list from the
                // reloaded categories.
                if (getView() != null && cmqaCategory.size() > 0) {
                    popCategory = null;
                    initExpertData();
                }
            }
        });

        // Toggles the soft keyboard after a 100 ms delay. Timer runs the task on its own thread,
        // not the main thread, and ends with it.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) mText
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
                timer.cancel();
            }
        }, 100);
        // Refreshes the user info whose value the reward popup later reads as the balance.
        CMMyInfo.GetInstance().UpdateData();
        // initExpertData falls back to category 0, so it runs only when categories exist.
        // Otherwise a load is started and the listener above calls it when the load finishes.
        if (cmqaCategory.size() == 0) {
            cmqaCategory.UpdateData();
        } else {
            initExpertData();
        }
    }

    private DialogBotttomUtils mPopReward = null;

    private TextView txtView2 = null;
    private String[] sArray = null;
    private PopupWindow popCategory = null;
    private GetPictureUtils mGetPic = null;
    private Button expertButton;
    private Button rewardButton;
    private Button buttonquestion;

    TextWatcher mTextWatcher = new TextWatcher() {
        String temp = "";

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
            // Snapshot of the text before the change; afterTextChanged compares lengths to tell an
            // insertion from a deletion.
            temp = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Deletions skip the span check; the key listener handles deleting into a mention.
            if (s.length() > temp.length()) {
                int selectIndex = mText.getSelectionStart();
                Editable edit = mText.getText();
                // A cursor at 0, or -1 with no selection, cannot be inside a mention.
                if (selectIndex <= 0)
                    return;

                ForegroundColorSpan[] paragraphStyleArray = edit.getSpans(0,
                        selectIndex, ForegroundColorSpan.class);
                if (paragraphStyleArray.length > 0) {
                    // Only the last span returned by getSpans over 0..cursor is tested.
                    ForegroundColorSpan paragraphStyle = paragraphStyleArray[paragraphStyleArray.length - 1];
                    if (edit.getSpanStart(paragraphStyle) < selectIndex
                            && edit.getSpanEnd(paragraphStyle) >= selectIndex) {
                        removeSpan(edit, paragraphStyle);
                    }
                }
            }
            // Counter shows the untrimmed length, while the limit check on submit uses the trimmed
            // text.
            edittext.setText(Html
                    .fromHtml(getString(R.string.content_continue, s.length(),
                            mAskmax)));
        }
    };

    /**
     * Deletes the whole mention text and removes the expert. The span bounds are read by delete
     * before removeSpan runs; after removal they would be -1.
     */
    private void removeEdit(Editable edit, ForegroundColorSpan paragraphStyle) {
        String expertId = ((MyForegroundColorSpan) paragraphStyle)
                .getTag();
        removeList(expertId);
        edit.delete(edit.getSpanStart(paragraphStyle),
                edit.getSpanEnd(paragraphStyle));
        edit.removeSpan(paragraphStyle);
    }

    /**
     * Unlinks a mention but keeps its text, so the words stay as plain text and the expert no
     * longer goes with the question.
     */
    private void removeSpan(Editable edit, ForegroundColorSpan paragraphStyle) {
        String expertId = ((MyForegroundColorSpan) paragraphStyle)
                .getTag();
        removeList(expertId);
        edit.removeSpan(paragraphStyle);
    }

    /**
     * Removes the first entry whose id matches; if no entry matches, nothing changes.
     */
    private void removeList(String expertId) {
        if (expertList != null) {
            int count = expertList.size();
            int index = -1;
            for (int i = 0; i < count; i++) {
                ExpertBean b = expertList.get(i);
                if (expertId.equals(b.expertId)) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                expertList.remove(index);
            }
        }
    }

    View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_DEL
                    && event.getAction() == KeyEvent.ACTION_DOWN) {
                int selectIndex = mText.getSelectionStart();
                Editable edit = mText.getText();
                if (selectIndex <= 0)
                    return false;
                ForegroundColorSpan[] paragraphStyleArray = edit.getSpans(0,
                        selectIndex, ForegroundColorSpan.class);
                if (paragraphStyleArray.length > 0) {
                    ForegroundColorSpan paragraphStyle = paragraphStyleArray[paragraphStyleArray.length - 1];
                    if (edit.getSpanStart(paragraphStyle) < selectIndex
                            && edit.getSpanEnd(paragraphStyle) >= selectIndex) {
                        removeEdit(edit, paragraphStyle);
                        return true;
                    }
                }
            }
            return false;
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Until initExpertData has restored the draft there is none to save over it.
        if (share == null) {
            return;
        }
        String expertId = "";
        String expertName = "";
        // Mentions are saved apart from the text and removed from it, because initExpertData
        // inserts them again. Example: "@Ann hi" with Ann saved becomes " hi". The restore then
        // inserts "@Ann " and appends "hi", giving "@Ann hi".
        String sText = mText.getText().toString().trim();
        for (int i = 0; i < expertList.size(); i++) {

            if (i == (expertList.size() - 1)) {
                expertId = expertId + expertList.get(i).expertId;
                expertName = expertName + expertList.get(i).expertName;
            } else {
                expertId = expertId + expertList.get(i).expertId + ",";
                expertName = expertName + expertList.get(i).expertName + ",";
            }
            sText = sText.replace("@" + expertList.get(i).expertName, "");
        }
        // apply writes the preferences asynchronously, so onPause is not blocked on disk.
        SharedPreferences.Editor editor = share.edit();
        editor.putString("expertId", expertId);
        editor.putString("expertName", expertName);
        editor.putString("text", sText);
        editor.putString("categoryId", mCategory);
        editor.apply();
    }

    /**
     * Precondition: cmqaCategory has at least one item and the views are bound. Creating share
     * here is what allows onPause to save. The method restores mentions at the cursor, then the
     * category, then appends the saved text at the end.
     */
    private void initExpertData() {

        if (share == null) {
            share = getActivity().getSharedPreferences("expertData",
                    Context.MODE_PRIVATE);
        }
        String expertId = share.getString("expertId", "");
        String expertName = share.getString("expertName", "");
        String text = share.getString("text", "");
        mCategory = share.getString("categoryId", null);
        if (expertList == null) {
            expertList = new ArrayList<ExpertBean>();
        }

        // Names and ids are split separately and paired by index, as onPause wrote them in the
        // same order.
        if (!expertId.equalsIgnoreCase("") && !expertName.equalsIgnoreCase("")) {
            String[] names = expertName.split(",");
            String[] ids = expertId.split(",");
            ExpertBean bean;
            for (int i = 0; i < names.length; i++) {
                bean = new ExpertBean();
                bean.expertId = ids[i];
                bean.expertName = names[i];
                expertList.add(bean);
                SpannableString ss = new SpannableString("@" + bean.expertName + " ");
                MyForegroundColorSpan foregroundSpan = new MyForegroundColorSpan(
                        getActivity().getResources().getColor(R.color.theme_normal));
                foregroundSpan.setTag(bean.expertId);
                // The span covers "@name" but not the trailing space. With an inclusive start and
                // exclusive end, text typed right after the space stays outside the mention.
                ss.setSpan(foregroundSpan, 0, ss.length() - 1,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                Editable editable = mText.getEditableText();
                int selectedIndex = mText.getSelectionStart();
                // With no cursor, getSelectionStart is -1 and the mention is appended instead.
                if (selectedIndex < 0) {
                    editable.append(ss);
                } else {
                    editable.insert(selectedIndex, ss);
                }
            }
        }

        // A saved category id that no longer exists falls back to the first category, as an empty
        // or missing id does.
        if (mCategory != null && mCategory.length() > 0) {
            int count = cmqaCategory.size();
            boolean isex = false;
            for (int i = 0; i < count; i++) {
                CMQACategoryItem item = cmqaCategory.get(i);
                if (mCategory.equals(item.GetID())) {
                    buttonquestion.setText(item.GetTitle());
                    isex = true;
                    break;
                }
            }
            if (!isex) {
                buttonquestion.setText(cmqaCategory.get(0).GetTitle());
                mCategory = cmqaCategory.get(0).GetID();
            }
        } else {
            buttonquestion.setText(cmqaCategory.get(0).GetTitle());
            mCategory = cmqaCategory.get(0).GetID();
        }

        // Draft text goes after any restored mentions.
        text = text.trim();
        SpannableString ss = new SpannableString(text);
        mText.getEditableText()
                .insert(mText.getEditableText().length(), ss);
    }

    /**
     * A picture still attached when the view goes is not needed again, so its file is deleted. The
     * shared category load is also cancelled.
     */
    @Override
    public void onDestroyView() {
        if (mGetPic != null)
            mGetPic = null;
        if(imgPath != null && imgPath.length() > 0){
            File f = new File(imgPath);
            if(f.exists())
                f.delete();
        }
        super.onDestroyView();
        if (cmqaCategory != null) {
            cmqaCategory.Cancel();
        }
    }

    /**
     * Only RESULT_OK is handled. Code 5 comes from the image-delete dialog and clears the picture.
     * Code 4 comes from the contacts picker and adds an expert mention.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 5) {
                imageButtonPic.destroyDrawingCache();
                imageButtonPic.setImageResource(R.drawable.but_getpic);
                new File(imgPath).delete();
                imgPath = "";
                imageButtonPic.setTag(null);
            }
            if (requestCode == 4) {
                // The picker returns a Bundle extra "name" holding "expertId" and "expertName".
                Bundle b = data.getBundleExtra("name");
                String expertId = b.getString("expertId");
                String expertName = b.getString("expertName");
                ExpertBean bean = new ExpertBean();
                bean.expertId = expertId;
                bean.expertName = expertName;
                if (expertList == null) {
                    expertList = new ArrayList<ExpertBean>();
                }
                int count = expertList.size();
                boolean isex = false;
                // ExpertBean.equals compares ids only, so picking an expert who is already
                // mentioned adds nothing.
                for (int i = 0; i < count; i++) {
                    ExpertBean b2 = expertList.get(i);
                    if (b2.equals(bean)) {
                        isex = true;
                    }
                }

                if (!isex) {
                    expertList.add(bean);
                    // Built the same way as in initExpertData: colored span over "@name", tagged
                    // with the id, inserted at the cursor.
                    SpannableString ss = new SpannableString("@" + bean.expertName + " ");
                    MyForegroundColorSpan foregroundSpan = new MyForegroundColorSpan(
                            getActivity().getResources().getColor(R.color.theme_normal));
                    foregroundSpan.setTag(expertId);
                    ss.setSpan(foregroundSpan, 0, ss.length() - 1,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    Editable editable = mText.getEditableText();
                    int selectedIndex = mText.getSelectionStart();
                    if (selectedIndex < 0) {
                        editable.append(ss);
                    } else {
                        editable.insert(selectedIndex, ss);
                    }
                }
            }
        }
    }

    /**
     * Id and name of a mentioned expert. Equality uses the id alone, and the Parcel holds the
     * name, then the id.
     */
    public static class ExpertBean implements Parcelable {

        public String expertName;
        public String expertId;

        @Override
        public String toString() {
            return "ExpertBean [userName=" + expertName
                    + ", fullName=" + expertId + "]";
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof ExpertBean) {
                ExpertBean b = (ExpertBean) o;
                return b.expertId.equals(this.expertId);
            }
            else
                return false;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Write order must match the read order in createFromParcel.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(expertName);
            dest.writeString(expertId);
        }

        public static final Parcelable.Creator<ExpertBean> CREATOR = new Parcelable.Creator<ExpertBean>() {

            @Override
            public ExpertBean[] newArray(int size) {
                return new ExpertBean[size];
            }

            @Override
            public ExpertBean createFromParcel(Parcel source) {
                ExpertBean b = new ExpertBean();
                b.expertName = source.readString();
                b.expertId = source.readString();
                return b;
            }
        };

    }


    /**
     * Decodes the whole array, with options when given; null bytes give null.
     */
    public Bitmap getPicFromBytes(byte[] bytes,
                                  BitmapFactory.Options opts) {
        if (bytes != null)
            if (opts != null) {
                return BitmapFactory.decodeByteArray(bytes, 0,
                        bytes.length, opts);
            } else {
                return BitmapFactory.decodeByteArray(bytes, 0,
                        bytes.length);
            }
        return null;
    }

    /**
     * Reads until read returns -1, copying 1024 bytes at a time into memory, then closes both
     * streams and returns the bytes.
     */
    public byte[] readStream(InputStream inStream) throws Exception {
        byte[] buffer = new byte[1024];
        int len = -1;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        byte[] data = outStream.toByteArray();
        outStream.close();
        inStream.close();
        return data;

    }

    /**
     * A null bitmap leaves imgPath and the button unchanged. On success it shows a 150x150
     * thumbnail, and the "hasbitmap" tag makes the next tap open the delete dialog. It records the
     * path, shows the delete button, and recycles the full-size bitmap.
     */
    private void getImage(String filePath) {
        if (filePath != null && filePath.length() > 0) {
            bitmap = WebImageCache.getBitmapFromFile(filePath);
            if (bitmap == null) {//非正常导入图片，返回null，但未出错
                toastShow(R.string.getpic_error);
            } else {
                Bitmap resizeBmp = ThumbnailUtils.extractThumbnail(bitmap,
                        150, 150);
                imageButtonPic.destroyDrawingCache();
                imageButtonPic.setImageBitmap(resizeBmp);
                imageButtonPic.setTag("hasbitmap");
                imgPath = filePath;
                btnDeleteImg.setVisibility(View.VISIBLE);
                bitmap.recycle();
            }
        }
    }

    /**
     * The popup is built once and kept until the category listener sets popCategory to null. Rows
     * follow cmqaCategory order, so a tapped position gives both the title and the id. Its width
     * matches the category button.
     */
    @SuppressLint("InflateParams")
    private void toggleCategory() {
        if (popCategory == null) {
            RecyclerView listView = (RecyclerView) LayoutInflater
                    .from(getActivity()).inflate(
                            R.layout.ui_qachoisecategory, null);
            final List<String> list = new ArrayList<String>();
            for (int i = 0; i < cmqaCategory.size(); i++) {
                list.add(cmqaCategory.get(i).GetTitle().toString().trim());
            }
            PopAdapterLeft adapter = new PopAdapterLeft(getActivity(),
                    list, listView, new XRecyclerView.OnItemClickListener() {

                        @Override
                        public void onItemClick(View v, int position) {
                            String qaCategoryName = list.get(position);
                            buttonquestion.setText(qaCategoryName.toString().trim());
                            mCategory = cmqaCategory.get(position).GetID();
                            popCategory.dismiss();
                        }

                    });
            listView.setAdapter(adapter);
            popCategory = new PopupWindow(listView, buttonquestion.getWidth(),
                    LayoutParams.WRAP_CONTENT);
            popCategory.setOutsideTouchable(true);
            popCategory.setFocusable(true);
            // A background drawable is set so that touches outside the window dismiss it.
            popCategory.setBackgroundDrawable(new ColorDrawable(0));
            popCategory.setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // Resets the pressed look that onClick set on the category button before opening the
            // popup.
            popCategory.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    buttonquestion.setSelected(false);
                }
            });
        }
        // Shown 10 pixels below the category button.
        popCategory.showAsDropDown(buttonquestion, 0, 10);
    }

    /**
     * The picked image is deleted once the question is posted, and kept for a retry otherwise.
     * On success (0) the text, experts and saved
     * draft are cleared before finish(), so the save in onPause writes an empty draft.
     * showCallbackMsg runs in both cases.
     */
    @Override
    public void OnRequestFinish(int Result) {
        cancelWait();
        // The request can finish after the view is destroyed; then only the wait dialog is closed.
        if (getView() != null) {
            if(Result == 0 && imgPath != null && imgPath.length() > 0){
                File f = new File(imgPath);
                if(f.exists())
                    f.delete();
            }
            mText.setEnabled(true);
            if (Result == 0) {
                CMMyInfo.GetInstance().UpdateData();
                ((BaseActivity) getActivity())
                        .setFragmentResult(Activity.RESULT_OK);
                toastShow(R.string.commit_success);
                mText.getEditableText().clear();
                expertList.clear();
                share.edit().clear().apply();
                finish();
            }
            showCallbackMsg(Result);
        }
    }

    /**
     * Progress and update callbacks from mQaList are ignored; the ask result arrives in
     * OnRequestFinish.
     */
    @Override
    public void OnUpdateDataProgress(int nPercent) {

    }

    @Override
    public void OnUpdateDataFinish(int Result) {

    }

    /**
     * GetPictureUtils is created on first click and reused by the album and camera buttons.
     */
    @SuppressLint("InflateParams") @Override
    public void onClick(View v) {
        if (mGetPic == null)
            mGetPic = new GetPictureUtils(getActivity(), this);
        switch (v.getId()) {
            case R.id.takepicture:
                // No tag means no picture, so the picker sheet opens. Otherwise the delete dialog
                // opens with a file URI and reports back with code 5.
                if (imageButtonPic.getTag() == null) {
                    dialogImage.show();
                } else {
                    BaseFragment dialog = CMQdeletImageFragement.newInstance("file://" + imgPath);
                    ((BaseActivity) getActivity()).startDialogFragmentForResult(dialog, 5, this);
                }
                break;
            case R.id.button_album:
                mGetPic.getPicWithAlbum(false);
                dialogImage.dismiss();
                break;
            case R.id.button_photograph:
                mGetPic.getPicWithPhotograph(false);
                dialogImage.dismiss();
                break;
            case R.id.button_cancel:
                if (dialogImage.isShowing())
                    dialogImage.dismiss();
                break;
            case R.id.cateChoise:
                buttonquestion.setSelected(true);
                toggleCategory();
                break;
            case R.id.expert:
                Bundle arguments = new Bundle();
                // The contacts dialog reports the chosen expert through onFragmentResult with code
                // 4.
                BaseFragment expertFragment = CMContactsFragment.newInstance(arguments,1);
                ((BaseActivity) getActivity()).startDialogFragmentForResult(expertFragment, 4, this);
                break;
            case R.id.reward:
                // The reward sheet and its grid are built on first use and shown again later.
                if (mPopReward == null) {
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_qa, null);
                    mPopReward = new DialogBotttomUtils(getActivity(), view);
                    txtView2 = (TextView) view.findViewById(R.id.math);
                    GridView grid = (GridView) view.findViewById(R.id.qagridview);
                    MyGridView adapter = new MyGridView();
                    grid.setAdapter(adapter);
                    grid.setSelector(new ColorDrawable(0));
                    grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {
                            // A value above the balance is refused. Tapping the current value
                            // clears the reward to 0, and any other value becomes the reward.
                            // Example: with 10 selected, tapping 10 resets the button to its
                            // placeholder; tapping 5 selects 5.
                            int value = Integer
                                    .parseInt(sArray[position]);
                            if (value > mMyValue) {
                                toastShow(R.string.wanttoomore);
                                mPopReward.dismiss();
                            } else {
                                if (mValue != value) {
                                    mValue = value;
                                    rewardButton.setText(String
                                            .valueOf(mValue));
                                    rewardButton.setSelected(true);
                                } else {
                                    mValue = 0;
                                    rewardButton
                                            .setText(getString(R.string.wantedvalue));
                                    rewardButton.setSelected(false);
                                }
                                mPopReward.dismiss();
                                MyGridView adapter = (MyGridView) parent
                                        .getAdapter();
                                // Redraws the cells so only the cell equal to mValue shows as
                                // selected.
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
                // The balance is re-read on every open; the submit check uses this value.
                mMyValue = CMMyInfo.GetInstance().GetValue();
                txtView2.setText(Html.fromHtml(getString(R.string.myvalue, mMyValue)));
                mPopReward.show();
                break;
            default:
                break;
        }
    }

    /**
     * Grid of reward values from the qavalues array. The constructor fills sArray, which the item
     * click handler also parses, so each entry must be an integer string.
     */
    public class MyGridView extends BaseAdapter {

        public MyGridView() {
            sArray = getResources().getStringArray(
                    R.array.qavalues);
        }

        public String value = null;
        class ContentHolder {
            TextView textView;
        }

        @Override
        public int getCount() {

            return sArray.length;
        }

        @Override
        public Object getItem(int i) {
            return sArray[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewgroup) {
            ContentHolder holder;
            if (view == null) {
                holder = new ContentHolder();
                view = LayoutInflater.from(getActivity()).inflate(
                        R.layout.li_qascore, viewgroup, false);
                holder.textView = (TextView) view.findViewById(R.id.gridTextview);
                view.setTag(holder);
            } else {
                holder = (ContentHolder) view.getTag();
            }
            String faceName = getItem(i).toString().trim();
            // A cell is selected when its value equals the current reward; none is selected when
            // the reward is 0 and no entry is 0.
            if (mValue == Integer.parseInt(sArray[i])) {//如果选中，设置选中状态
                holder.textView.setSelected(true);
            } else {
                holder.textView.setSelected(false);
            }
            holder.textView.setText(String.valueOf(faceName));
            return view;
        }
    }

    /**
     * 选择图片后获取图片路径
     */
    @Override
    public void selectPicFinish(int requestCode, String filepath) {
        // The previously picked file is deleted once the new one is attached; a picture that does
        // not load leaves it in place.
        String old = imgPath;
        getImage(filepath);
        // Picking the same path again keeps the file, since it is now the attached picture.
        if (old != null && old.length() > 0 && !old.equals(imgPath)){
            File f = new File(old);
            if(f.exists())
                f.delete();
        }
    }
}
