/*
 * Shows one question and its answers in a recycler list. The first row is a header with the
 * question, its stats, an attention checkbox and an answer composer that can attach a picked
 * image; an optional best-answer row follows, then the other answers. The question comes either
 * from the global mQaUIData item or from a request by ID. Once it loads, updateUi builds the share
 * bundle and triggers a list refresh, which makes the adapter create the CMQuestionDetail handler
 * and fetch answers. The fragment listens to the question item, the inner adapter listens to the
 * handler, and both share imgPath, the path of the picked image.
 */
package com.soldenor.mlplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.soldenor.blxt.R;
import com.soldenor.mlplayer.business.CMQuestionDetail;
import com.soldenor.mlplayer.business.CMSettings;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TAnswerItem;
import com.soldenor.mlplayer.business.TQAItem;
import com.soldenor.mlplayer.hudong.CMChatFragment;
import com.soldenor.mlplayer.hudong.CMInteractiveFragment;
import com.soldenor.mlplayer.ui.WebImageCache;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.DialogBotttomUtils;
import com.soldenor.mlplayer.utils.GetPictureUtils;

import java.io.File;

/**
 * 问答详情
 */
public class CMQDetailFragment extends BaseFragment implements IMCommon.IMSimpleResultListener, BaseActivity.OnFragmentResultListener, IMCommon.IMRatingListener, IMCommon.IMUpdateDataListener, GetPictureUtils.OnSelectPicFinishListener {
    /**
     * The limit is only passed, with the current length, into the content_continue counter text of
     * the header.
     */
    public static final int ANSWER_MAX_LENGTH = 500;
    /**
     * Holds the last bitmap decoded from imgPath; it is replaced on every header bind while a
     * picture is attached.
     */
    private Bitmap bitmap;
    /**
     * Built by updateUi from the loaded question and handed to CMInteractiveFragment when the
     * share menu item is tapped; it stays null until updateUi has run.
     */
    private Bundle sharebundle;
    private QADetailAdapter mAdapter = null;
    private XRecyclerView mlistView = null;
    /**
     * The question being shown, with this fragment registered as its three listeners; it is either
     * the shared global item or a new item that carries only the ID.
     */
    private TQAItem mItem = null;
    private int count = 0;
    /**
     * Created lazily by the adapter's LoadData on the first refresh, so it is null before that and
     * adapter code that can run earlier checks it.
     */
    private CMQuestionDetail mContenthandler = null; //请求回答列表
    /**
     * Read from the arguments first, then overwritten by updateUi with the loaded item's ID.
     */
    private String mQuestionID = null;
    /**
     * The empty string means no picture is attached. Otherwise it is the path of the picked image
     * file, which is deleted when a new picture replaces it, by the delete button, after a
     * successful post and when the view is destroyed.
     */
    private String imgPath = "";
    /**
     * Bottom dialog with album, photograph and cancel buttons, built once in initDialog.
     */
    private DialogBotttomUtils popUplodImageSelect = null;

    /**
     * Created on the first album or photograph tap, with this fragment as the listener that
     * receives the file in selectPicFinish.
     */
    private GetPictureUtils mGetPic = null;


    /**
     * The ID is stored under "questionid", the same key onActivityCreated reads back.
     */
    public static CMQDetailFragment newInstance(String id) {
        CMQDetailFragment f = new CMQDetailFragment();
        Bundle bd = new Bundle();
        bd.putString("questionid", id);
        f.setArguments(bd);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ui_questiondetail, container, false);
        return v;

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLeftBack();
        // Boolean.parseBoolean yields true only for "true" in any letter case, so a missing or
        // other value of the "hasInvi" property leaves the share menu off.
        boolean canShare = Boolean.parseBoolean(CMGlobal.getInstance().readPropertiesURL("hasInvi"));
        if (!canShare) {
            setMenu(0);
        } else {
            setMenu(R.menu.menu_share);
            setMenuOnClick(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Mode 1 plus the share bundle; if the question has not loaded yet, the bundle
                    // is still null.
                    CMInteractiveFragment fragment = CMInteractiveFragment.newInstance(1, sharebundle);
                    ((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
                    return true;
                }
            });
        }
        // The ID must be set before the adapter exists, because LoadData and every answer request
        // read mQuestionID.
        mQuestionID = getArguments().getString("questionid");
        mlistView = (XRecyclerView) getView().findViewById(R.id.recyclerView);
        mAdapter = new QADetailAdapter();
        // The adapter is also the list's pull listener: refresh calls LoadData and load-more calls
        // RequestMore on the handler.
        mlistView.setmIXListViewListener(mAdapter);
        mlistView.setAdapter(mAdapter);

        initDialog();


        // A question already held globally is shown at once without a fetch; its ID is not
        // compared with mQuestionID, and updateUi replaces mQuestionID with it.
        mItem = CMGlobal.getInstance().mQaUIData.item;
        if (mItem != null) {
            mItem.SetListener(this, this, this);
            updateUi();
            mAdapter.notifyDataSetChanged();
        } else {
            // Only the ID is known here, so a wait indicator stays up until the fragment's
            // OnUpdateDataFinish calls cancelWait.
            mItem = new TQAItem();
            mItem.SetID(mQuestionID);
            mItem.SetListener(this, this, this);
            startWait();
            // The request is posted to the list view rather than made inline; its result arrives
            // in the fragment's OnUpdateDataFinish.
            mlistView.post(new Runnable() {
                @Override
                public void run() {
                    mItem.RequestInfo();
                }
            });
        }
    }

    /**
     * The layout is inflated without a parent because the dialog owns it, hence the lint
     * suppression. Both picture buttons create GetPictureUtils on demand and dismiss the dialog
     * after starting the pick.
     */
    @SuppressLint("InflateParams")
    private void initDialog() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_uplod_select, null);
        popUplodImageSelect = new DialogBotttomUtils(getActivity(), view);
        Button button = (Button) view.findViewById(R.id.button_album);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mGetPic == null)
                    mGetPic = new GetPictureUtils(getActivity(), CMQDetailFragment.this);
                mGetPic.getPicWithAlbum(false);

                if (popUplodImageSelect.isShowing()) {
                    popUplodImageSelect.dismiss();
                }
            }
        });
        Button button1 = (Button) view.findViewById(R.id.button_photograph);
        button1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mGetPic == null)
                    mGetPic = new GetPictureUtils(getActivity(), CMQDetailFragment.this);

                mGetPic.getPicWithPhotograph(false);
                if (popUplodImageSelect.isShowing()) {
                    popUplodImageSelect.dismiss();
                }

            }
        });
        Button button2 = (Button) view.findViewById(R.id.button_cancel);
        button2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popUplodImageSelect.isShowing()) {
                    popUplodImageSelect.dismiss();
                }
            }
        });
    }

    /**
     * The picked image file belongs to this fragment and is removed with the view. Detaching the
     * adapter lets the list drop its rows. Callbacks that reach mlistView check getView() first,
     * which is null after this point.
     */
    @Override
    public void onDestroyView() {
        if (mGetPic != null) {
            mGetPic = null;
        }
        if (imgPath != null && imgPath.length() > 0) {
            File f = new File(imgPath);
            if (f.exists()) {
                f.delete();
            }
        }
        if (mlistView != null) {
            mlistView.setAdapter(null);
            mlistView = null;
        }
        super.onDestroyView();
        // Runs after super, so any pending work on the answer handler is cancelled even if the
        // list was never loaded.
        if (mContenthandler != null)
            mContenthandler.Cancel();
    }


    /**
     * Answer-handler work is cancelled on every pause, not only when the view is destroyed.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mContenthandler != null)
            mContenthandler.Cancel();
    }

    /**
     * Only request code 1 with RESULT_OK is acted on, and it reloads the answers through the
     * handler, which must already exist at that point.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                mContenthandler.GetDetail(mQuestionID);
            }
        }
    }


    /**
     * A null or empty path is ignored. Otherwise the path is stored and the list rebinds, so the
     * header bind decodes and shows the thumbnail.
     */
    private void getImage(String string) {
        if (string == null || string.length() <= 0) {
            return;
        }
        imgPath = string;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Result 0 means success and only rebinds; any other code is passed to showCallbackMsg.
     */
    @Override
    public void OnRating(int nNewRating, int Result) {
        if (getView() == null) {
            return;
        }
        mAdapter.notifyDataSetChanged();
        if (Result == 0) {
            mAdapter.notifyDataSetChanged();
        } else {
            showCallbackMsg(Result);
        }
    }

    /**
     * This is the result of submitting an answer. The picked image file is deleted once the answer
     * is posted, since it was only needed for the upload, and kept for a retry otherwise.
     */
    @Override
    public void OnRequestFinish(int Result) {
        if (getView() == null) {
            return;
        }
        cancelWait();
        if (Result == 0 && imgPath != null && imgPath.length() > 0) {
            File f = new File(imgPath);
            if (f.exists()) {
                f.delete();
            }
        }
        mAdapter.notifyDataSetChanged();
        if (Result == 0) {
            // Makes the next header bind clear the answer text and the anonymity box once, then
            // the flag resets itself.
            mAdapter.resertEdit = true;
            onFragmentResult(5, Activity.RESULT_OK, null);
            // The answer reload ends in the adapter's OnUpdateDataFinish, which also resets
            // imgPath to empty.
            mContenthandler.GetDetail(mQuestionID);
            toastShow(R.string.commit_success);
        } else {
            showCallbackMsg(Result);
        }
    }

    /**
     * Rows are laid out as position 0 for the header, position 1 for the best answer when the
     * handler has one, and the handler's answers for the rest. The adapter is registered as all
     * three listeners of the handler that it creates in LoadData, and as the list's refresh and
     * load-more listener.
     */
    public class QADetailAdapter extends RecyclerView.Adapter<XRecyclerView.ViewHolder> implements IMCommon.IMUpdateDataListener, IMCommon.IMSimpleResultListener, IMCommon.IMRatingListener, XRecyclerView.IXListViewListener {
        /**
         * getItemViewType and onCreateViewHolder use the literals 1 to 4, which match these
         * constants.
         */
        public final static int VIEWTYPE_HEAD = 1;
        public final static int VIEWTYPE_BEST = 2;
        public final static int VIEWTYPE_FIRST = 3;
        public final static int VIEWTYPE_NORMAL = 4;

        /**
         * Lets the composer's open state be chosen only on the first header bind after the handler
         * exists. It opens when there is no best answer and closes when there is one, and
         * afterwards the user's toggle survives rebinds.
         */
        boolean isFirst = true;
        boolean resertEdit = false;

        /**
         * With no question text the list is empty. Example: the header alone gives 1; 5 loaded
         * answers plus a best answer give 5 + 1 + 1 = 7. updateUi relies on a count of 1 or less
         * to mean nothing has loaded beyond the header.
         */
        @Override
        public int getItemCount() {
            if (mItem == null || mItem.GetQuestion() == null) {
                return 0;
            } else {
                int count = 1;
                if (mContenthandler != null) {
                    count = mContenthandler.size() + 1;
                    if (mContenthandler.HasAnswerFlag()) {
                        count++;
                    }
                }
                return count;
            }
        }


        /**
         * Position 0 has no item. The best answer is copied into a new TAnswerItem. Other
         * positions are offset by 2 when there is a best answer and by 1 when there is not; for
         * example, with a best answer, position 3 maps to handler index 1.
         */
        public TAnswerItem getItem(int position) {
            TAnswerItem Item = null;
            if (position == 0) {
                Item = null;
            } else if (position == 1 && mContenthandler.HasAnswerFlag()) {
                Item = new TAnswerItem();
                mContenthandler.GetHasFlagAnswerItem(Item);
            } else {
                Item = mContenthandler.get(position - (mContenthandler.HasAnswerFlag() ? 2 : 1));
                mContenthandler.Refresh(Item);
            }
            return Item;
        }


        /**
         * Traced with a best answer: 0 gives 1, 1 gives 2, 2 gives 3 and 3 onward give 4. Without
         * one: 0 gives 1, 1 gives 3 and 2 onward give 4. So type 3 is always the first answer that
         * is not the best. Positions above 0 exist only once the handler exists, so the handler is
         * never null here.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 1;
            } else if (position == 1 && mContenthandler.HasAnswerFlag()) {
                return 2;
            } else {
                if (mContenthandler.HasAnswerFlag()) {
                    if (position == 1)
                        return 2;
                    if (position == 2)
                        return 3;
                } else {
                    if (position == 1)
                        return 3;
                }
                return 4;
            }
        }

        /**
         * Type 1 gets the header holder; the other three types share ViewHolder but inflate
         * different layouts.
         */
        @Override
        public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.li_questiondetail, parent, false);
                return new ViewHeader(v);
            } else if (viewType == 2) {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.li_qaanswer_best, parent, false);
                return new ViewHolder(v);
            } else if (viewType == 3) {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.li_qaanswer_first, parent, false);
                return new ViewHolder(v);
            } else {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.li_qaanswer, parent, false);
                return new ViewHolder(v);
            }
        }

        @Override
        public void onBindViewHolder(XRecyclerView.ViewHolder holder, final int position) {
            final int viewType = getItemViewType(position);
            if (viewType == 1) {
                ViewHeader holderHeader = (ViewHeader) holder;
                // For a reward of 20, the text becomes "img 20  question". The image span replaces
                // "img" (characters 0 to 3) with the reward icon, and the colour span covers
                // characters 4 to 6, the digits of the value.
                if (mItem.GetValue() > 0) {
                    String str = String.valueOf(mItem.GetValue());
                    SpannableString string = new SpannableString("img " + str + "  " + mItem.GetQuestion());
                    ItemAdapter.MyIm imageSpan = new ItemAdapter.MyIm(getActivity(), R.drawable.ic_rewardintegral);
                    string.setSpan(imageSpan, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    string.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_important)), 4, str.length() + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holderHeader.textQuestion.setText(string);
                } else {
                    holderHeader.textQuestion.setText(mItem.GetQuestion());
                }

                // A null or empty thumbnail URL hides the image. Otherwise Fresco loads it
                // progressively into a square view.
                if (mItem.GetThumburl() != null && !mItem.GetThumburl().equals("")) {
                    holderHeader.imageQa.setVisibility(View.VISIBLE);
                    holderHeader.imageQa.setAspectRatio(1.0f);
                    ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(mItem.GetThumburl())).setProgressiveRenderingEnabled(true).build();
                    DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(request).setControllerListener(new CMChatFragment.MyControllerListener(holderHeader.imageQa)).build();
                    holderHeader.imageQa.setController(controller);
                } else {
                    holderHeader.imageQa.setVisibility(View.GONE);
                }

                // Before the handler exists, the count stored on the item is shown. Afterwards the
                // handler's TotalCount is shown and written back into mItem, followed by Update.
                if (mContenthandler == null) {
                    holderHeader.textAnswerCount.setText(getString(R.string.answerda) + " " + mItem.GetAnswercount());
                } else {
                    int ansCount = mContenthandler.TotalCount();
                    holderHeader.textAnswerCount.setText(getString(R.string.answerda) + " " + ansCount);
                    mItem.SetAnswercount(ansCount);
                    mItem.Update();
                }
                holderHeader.textPv.setText(getString(R.string.qapv) + " " + mItem.GetPV());
                holderHeader.textPubDate.setText(mItem.GetPubdate());
                // The attention box is disabled by its own click and re-enabled here. Its checked
                // state always comes from mItem.GetAttention() == 1, not from the click.
                holderHeader.checkAttention.setEnabled(true);
                holderHeader.checkAttention.setChecked(mItem.GetAttention() == 1);
                holderHeader.checkAttention.setText(holderHeader.checkAttention.isChecked() ? R.string.qa_attention_checked : R.string.qa_attention_unchecked);

                if (isFirst && mContenthandler != null) {
                    if (!mContenthandler.HasAnswerFlag()) {
                        holderHeader.layoutAnswer.setVisibility(View.VISIBLE);
                        holderHeader.butAnswerToggle.setSelected(true);
                    } else {
                        holderHeader.layoutAnswer.setVisibility(View.GONE);
                        holderHeader.butAnswerToggle.setSelected(false);
                    }
                    isFirst = false;
                }

                if (resertEdit) {
                    holderHeader.editAnswer.setText("");
                    holderHeader.checkAnoy.setChecked(false);
                    resertEdit = false;
                }
                // Filled at bind from the current edit length; the TextWatcher keeps it updated
                // while typing.
                holderHeader.textEditLength.setText(Html.fromHtml(getString(R.string.content_continue, holderHeader.editAnswer.length(), ANSWER_MAX_LENGTH)));

                // The picture is decoded from file on each header bind and cropped to a centred
                // 150 by 150 thumbnail. Without a path, the pick icon comes back and the delete
                // button hides.
                if (imgPath != null && imgPath.length() > 0) {
                    bitmap = WebImageCache.getBitmapFromFile(imgPath);
                    Bitmap resizeBmp = ThumbnailUtils.extractThumbnail(bitmap, 150, 150);
                    holderHeader.butTakePic.destroyDrawingCache();
                    holderHeader.butTakePic.setImageBitmap(resizeBmp);
                    holderHeader.butDelImage.setVisibility(View.VISIBLE);
                } else {
                    holderHeader.butTakePic.setImageResource(R.drawable.but_getpic);
                    holderHeader.butDelImage.setVisibility(View.GONE);
                }

            } else {
                ViewHolder viewHolder = (ViewHolder) holder;
                // Best-answer row: the thumbnail uses setImageURI, the set-best button is always
                // hidden and the label marks it as the right answer.
                if (viewType == 2) {
                    final TAnswerItem item = getItem(position);
                    if (item.GetThumburl() != null && !item.GetThumburl().equals("")) {
                        viewHolder.qaimage.setVisibility(View.VISIBLE);
                        viewHolder.qaimage.setImageURI(Uri.parse(item.GetThumburl()), getActivity());
                    } else {
                        viewHolder.qaimage.setVisibility(View.GONE);
                    }
                    // The answer is looked up again by position at click time, and its full
                    // picture URL goes to CMQdeletImageFragement.
                    viewHolder.qaimage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BaseFragment fragment = CMQdeletImageFragement.newInstance(getItem(position).GetPic_url());
                            ((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
                        }
                    });

                    viewHolder.name.setText(item.GetAnswerer_fullname());
                    viewHolder.title.setText(item.GetAnswer());
                    viewHolder.pvbutton.setText(String.valueOf(item.GetPV()));
                    if (item.GetIsliked() == 0) {
                        viewHolder.pvbutton.setSelected(false);
                    } else {
                        viewHolder.pvbutton.setSelected(true);
                    }

                    viewHolder.pubdate.setText(item.GetPubdate());
                    viewHolder.qadetailtext.setText(getString(R.string.qarightansw));
                    viewHolder.qadetailtext.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_qaanswerbest, 0, 0, 0);
                    viewHolder.button.setVisibility(View.GONE);
                    viewHolder.imageHead.setImageURI(Uri.parse(item.GetAnswerer_icon()), getActivity());
                    // A selected button means it was already liked, so only a toast is shown.
                    // Otherwise the flagged answer is read again from the handler, the like is
                    // sent, and the count shows PV + 1 at once without waiting for a reply.
                    viewHolder.pvbutton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (v.isSelected()) {
                                toastShow(R.string.commentlikdupli);
                            } else {
                                TAnswerItem item = new TAnswerItem();
                                mContenthandler.GetHasFlagAnswerItem(item);
                                mContenthandler.LikeAnswer(mQuestionID, item.GetID());
                                ((Button) v).setText(String.valueOf(item.GetPV() + 1));
                                v.setSelected(true);
                            }
                        }
                    });
                } else {
                    final TAnswerItem item = getItem(position);
                    // An empty thumbnail URL hides the image; otherwise it loads like the question
                    // image, square and progressive.
                    if (item.GetThumburl().equals("")) {
                        viewHolder.qaimage.setVisibility(View.GONE);
                    } else {
                        viewHolder.qaimage.setVisibility(View.VISIBLE);
                        viewHolder.qaimage.setAspectRatio(1.0f);
                        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(item.GetThumburl())).setProgressiveRenderingEnabled(true).build();
                        DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(request).setControllerListener(new CMChatFragment.MyControllerListener(viewHolder.qaimage)).build();
                        viewHolder.qaimage.setController(controller);
                    }
                    viewHolder.qaimage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BaseFragment fragment = CMQdeletImageFragement.newInstance(getItem(position).GetPic_url());
                            ((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
                        }
                    });
                    viewHolder.pvbutton.setText(String.valueOf(item.GetPV()));
                    if (item.GetIsliked() == 0) {
                        viewHolder.pvbutton.setSelected(false);
                    } else {
                        viewHolder.pvbutton.setSelected(true);
                    }
                    viewHolder.imageHead.setImageURI(Uri.parse(item.GetAnswerer_icon()), getActivity());
                    // Same already-liked check as the best row. The button is selected before the
                    // request, so a second tap only shows the toast.
                    viewHolder.pvbutton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TAnswerItem mitem = getItem(position);
                            if (v.isSelected()) {
                                toastShow(R.string.commentlikdupli);
                            } else {
                                v.setSelected(true);
                                ((Button) v).setText(String.valueOf(mitem.GetPV() + 1));
                                mContenthandler.LikeAnswer(mQuestionID, mitem.GetID());
                            }
                        }
                    });
                    // Asks the handler to set this answer as best. When the handler later reports
                    // OnRequestFinish with 0 to the adapter, the question is marked resolved and
                    // the answers reload.
                    viewHolder.button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TAnswerItem item = getItem(position);
                            mContenthandler.SetBestAnswer(mQuestionID, item.GetID());
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                    if (viewType == 3) {
                        viewHolder.qadetailtext.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_qaanswer, 0, 0, 0);
                    }

                    // Rules for the set-best button. If a best answer exists, it is always hidden.
                    // If the viewer did not ask the question, it is hidden. The asker sees it on
                    // every answer except their own, unless the question is anonymous. Usernames
                    // are compared after trimming.
                    if (mContenthandler.HasAnswerFlag()) { //解决了
                        if (viewType == 3) {
                            viewHolder.qadetailtext.setText(getString(R.string.qaother));
                        }
                        viewHolder.button.setVisibility(View.GONE);
                    } else {
                        if (!mItem.GetQuestioner_username().trim().equals(CMSettings.GetInstance().GetRealUsername().trim())) {

                            if (viewType == 3) {
                                viewHolder.qadetailtext.setText(getString(R.string.qaresult));
                            }
                            viewHolder.button.setVisibility(View.GONE);

                        } else {
                            if (viewType == 3) {
                                viewHolder.qadetailtext.setText(getString(R.string.qaresult));
                            }
                            if (item.GetAnswerer_username().trim().equals(CMSettings.GetInstance().GetRealUsername().trim()) && !mItem.GetIsanonymity()) {
                                viewHolder.button.setVisibility(View.GONE);
                            } else {

                                viewHolder.button.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    viewHolder.name.setText(item.GetAnswerer_fullname());
                    viewHolder.title.setText(item.GetAnswer().trim());
                    viewHolder.pubdate.setText(item.GetPubdate());
                }
            }


        }


        /**
         * Returns the position itself as the ID.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Each refresh re-requests the detail for mQuestionID, and the handler is created only on
         * the first call.
         */
        public void LoadData() {
            if (mContenthandler == null) {
                mContenthandler = new CMQuestionDetail(this, this, this);
            }
            mContenthandler.GetDetail(mQuestionID);
        }

        @Override
        public void OnUpdateDataProgress(int nPercent) {
        }

        /**
         * The list gets the result so it can end its refresh or load-more state. imgPath is reset,
         * so the rebound header shows the pick icon again.
         */
        @Override
        public void OnUpdateDataFinish(int Result) {
            if (getView() == null) {
                return;
            }
            mlistView.finishLoad(Result);
            imgPath = "";
            cancelWait();
            notifyDataSetChanged();
            showCallbackMsg(Result);
        }

        /**
         * On success mItem is marked resolved and updated even if the view is gone; the error
         * message is shown only while the view exists.
         */
        @Override
        public void OnRequestFinish(int Result) {
            if (Result == 0) {
                mItem.SetIsresolved(true);
                mItem.Update();
                mContenthandler.GetDetail(mQuestionID);
                notifyDataSetChanged();
            } else if (getView() != null) {
                showCallbackMsg(Result);
            }
        }

        @Override
        public void OnRating(int nNewRating, int Result) {
            if (getView() == null) {
                return;
            }
            notifyDataSetChanged();
            showCallbackMsg(Result);
        }

        @Override
        public void onRefresh() {
            LoadData();
        }

        /**
         * The handler must exist here; hasMore reports false until LoadData has created it, and
         * again once IsEnd is true.
         */
        @Override
        public void onLoadMore() {
            mContenthandler.RequestMore();
        }

        @Override
        public boolean hasMore() {
            return mContenthandler != null && !mContenthandler.IsEnd();
        }


    }

    /**
     * Copies the question into the share bundle, shows "anonymous" in place of the name for
     * anonymous questions, and adopts the item's ID. The title and the first list refresh depend
     * on a non-empty questioner username.
     */
    private void updateUi() {
        if (mItem != null) {
            sharebundle = new Bundle();
            sharebundle.putString("qaimage", mItem.GetThumburl());
            sharebundle.putString("qaimagetwo", mItem.GetPic_url());
            sharebundle.putString("questionid", mItem.GetID());
            sharebundle.putString("questioner", mItem.GetQuestioner_username());
            sharebundle.putString("icon", mItem.GetQuestioner_icon());
            sharebundle.putString("name", mItem.GetQuestioner_fullname());
            sharebundle.putString("question", mItem.GetQuestion());
            sharebundle.putInt("pv", mItem.GetPV());
            sharebundle.putInt("count", mItem.GetAnswercount());
            sharebundle.putInt("value", mItem.GetValue());
            sharebundle.putString("pubdate", mItem.GetPubdate());
            sharebundle.putInt("attention", mItem.GetAttention());
            sharebundle.putString("category", mItem.GetQcategorytitle());
            sharebundle.putBoolean("isanony", mItem.GetIsanonymity());
            mQuestionID = mItem.GetID();
            boolean isanony = mItem.GetIsanonymity();
            if (isanony) {
                sharebundle.putString("name", getString(R.string.anonymit));
            }
            if (mItem.GetQuestioner_username() != null && !mItem.GetQuestioner_username().equals("")) {
                // The title is the "my question" text when the questioner's trimmed username
                // equals the current user's; otherwise it includes the questioner's full name.
                if (mItem.GetQuestioner_username().trim().equals(CMSettings.GetInstance().GetRealUsername().trim())) {
                    setTitle(getString(R.string.qadetail_my));
                } else {
                    setTitle(getString(R.string.qadetail, mItem.GetQuestioner_fullname()));
                }
                mlistView.post(new Runnable() {
                    @Override
                    public void run() {
                        // A count of 1 means only the header exists, so the list is told to
                        // refresh, which calls LoadData through onRefresh. Once answers are
                        // present, no refresh is started.
                        if (mAdapter.getItemCount() <= 1) {
                            mlistView.refreshData();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void OnUpdateDataProgress(int nPercent) {
    }

    /**
     * The wait is cancelled before the view check, so the indicator closes even after the view is
     * gone. Only result 0 fills the UI, but every result goes to showCallbackMsg.
     */
    @Override
    public void OnUpdateDataFinish(int Result) {
        cancelWait();
        if (getView() == null) {
            return;
        }

        if (Result == 0) {
            updateUi();
        }
        showCallbackMsg(Result);
    }

    /**
     * The previous picked file is deleted before the new path is taken, so at most one picked file
     * is kept; the code argument is not used.
     */
    @Override
    public void selectPicFinish(int code, String file) {
        if (imgPath != null && imgPath.length() > 0) {
            File f = new File(imgPath);
            if (f.exists()) {
                f.delete();
            }
        }
        getImage(file);
    }

    /**
     * Header row holder. Its listeners are set once when it is created and read mItem and imgPath
     * at click time, so they see the fragment's current state rather than the state at bind time.
     */
    public class ViewHeader extends XRecyclerView.ViewHolder {

        TextView textQuestion;
        SimpleDraweeView imageQa;
        TextView textPv;
        TextView textAnswerCount;
        TextView textPubDate;
        CheckBox checkAttention;
        Button butAnswerToggle;
        LinearLayout layoutAnswer;
        EditText editAnswer;
        ImageButton butTakePic;
        ImageButton butDelImage;
        TextView textEditLength;
        CheckBox checkAnoy;
        Button butCommit;

        public ViewHeader(View itemView) {
            super(itemView);
            textQuestion = (TextView) itemView.findViewById(R.id.question);
            imageQa = (SimpleDraweeView) itemView.findViewById(R.id.detail_qaimage);
            textPv = (TextView) itemView.findViewById(R.id.detail_pv);
            textAnswerCount = (TextView) itemView.findViewById(R.id.answer);
            textPubDate = (TextView) itemView.findViewById(R.id.detail_pubdate);
            checkAttention = (CheckBox) itemView.findViewById(R.id.butAttention);
            butAnswerToggle = (Button) itemView.findViewById(R.id.qadeanswer);
            layoutAnswer = (LinearLayout) itemView.findViewById(R.id.myanswer_linear);
            editAnswer = (EditText) itemView.findViewById(R.id.edit);
            butTakePic = (ImageButton) itemView.findViewById(R.id.takepicture);
            butDelImage = (ImageButton) itemView.findViewById(R.id.btnDelete);
            textEditLength = (TextView) itemView.findViewById(R.id.edittext);
            checkAnoy = (CheckBox) itemView.findViewById(R.id.anonymity);
            butCommit = (Button) itemView.findViewById(R.id.commit);


            // Opens the question's full picture URL, not the thumbnail shown in the header.
            imageQa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String strimage = mItem.GetPic_url();

                    BaseFragment fragment = CMQdeletImageFragement.newInstance(strimage);
                    ((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
                }
            });
            // The button's selected state mirrors whether the composer is open, and each tap flips
            // both.
            butAnswerToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.isSelected()) {
                        v.setSelected(false);
                        layoutAnswer.setVisibility(View.GONE);
                    } else {
                        v.setSelected(true);
                        layoutAnswer.setVisibility(View.VISIBLE);
                    }
                }
            });

            // The box stays disabled after a tap until the next header bind re-enables it.
            checkAttention.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItem.AttentionQuestion();
                    v.setEnabled(false);
                }
            });
            // Commit is disabled while the text is empty and enabled otherwise; the counter is
            // refreshed on every change. The button's state before the first edit comes from the
            // layout.
            editAnswer.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() == 0) {
                        butCommit.setEnabled(false);
                    } else {
                        butCommit.setEnabled(true);
                    }
                    textEditLength.setText(Html.fromHtml(getString(R.string.content_continue, s.length(), ANSWER_MAX_LENGTH)));

                }
            });
            // The anonymity flag is sent as 1 or 0, and text that is empty after trimming is
            // refused with a toast. The picture path is sent when present, else an empty string.
            // The wait dialog appears only when AnswerQuestion returns true, and cancelling it
            // cancels the item's request. The result arrives in the fragment's OnRequestFinish.
            butCommit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int anonymouse;
                    if (checkAnoy.isChecked()) {
                        anonymouse = 1;
                    } else {
                        anonymouse = 0;
                    }

                    String sText = editAnswer.getText().toString().trim();
                    if (sText.length() == 0) {
                        toastShow(R.string.content_isempty);
                        return;
                    }
                    if (imgPath != null && !imgPath.equals("")) {
                        if (mItem.AnswerQuestion(mQuestionID, anonymouse, sText, imgPath)) {
                            startWait(getString(R.string.sendcommenting), new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    mItem.Cancel();
                                }
                            });
                        }
                    } else {
                        if (mItem.AnswerQuestion(mQuestionID, anonymouse, sText, "")) {
                            startWait(getString(R.string.sendcommenting), new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    mItem.Cancel();
                                }
                            });
                        }
                    }
                }
            });

            butTakePic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (imgPath == null || imgPath.length() == 0) {
                        popUplodImageSelect.show();
                    } else {
                        v.destroyDrawingCache();
                        BaseFragment fragment = CMQdeletImageFragement.newInstance("file://" + imgPath);
                        ((BaseActivity) getActivity()).startDialogFragmentForResult(fragment, 5, CMQDetailFragment.this);
                    }
                }
            });
            butDelImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    butTakePic.destroyDrawingCache();
                    butTakePic.setImageResource(R.drawable.but_getpic);
                    // The file and the path are cleared and the header is reset directly, without
                    // rebinding the row.
                    new File(imgPath).delete();
                    imgPath = "";
                    v.setVisibility(View.GONE);
                }
            });
        }
    }


    /**
     * Answer row holder shared by all three answer layouts, which are looked up with the same view
     * IDs.
     */
    public class ViewHolder extends XRecyclerView.ViewHolder {
        TextView name;
        SimpleDraweeView qaimage;
        TextView title;
        SimpleDraweeView imageHead;
        TextView qadetailtext;
        TextView pubdate;
        Button button;
        Button pvbutton;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            qaimage = (SimpleDraweeView) itemView.findViewById(R.id.qaimage);
            title = (TextView) itemView.findViewById(R.id.title);
            imageHead = (SimpleDraweeView) itemView.findViewById(R.id.imageHead);
            qadetailtext = (TextView) itemView.findViewById(R.id.qadetailtext);
            pubdate = (TextView) itemView.findViewById(R.id.pubdate);
            button = (Button) itemView.findViewById(R.id.qadebest);
            pvbutton = (Button) itemView.findViewById(R.id.pv);
        }
    }

}
