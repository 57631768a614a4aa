// Stand-in for the SwipeRecyclerView library (com.yanzhenjie.recyclerview.swipe), written for this project from its callers.
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;

/**
 * A RecyclerView whose adapter is wrapped so that:
 * - a tap on a row reaches the SwipeItemClickListener;
 * - with a SwipeMenuCreator, each row is a horizontal container [left menu | row | right menu]; a swipe
 *   to the left shows the right menu (a swipe to the right the left one) and a menu button tap
 *   reaches the SwipeMenuItemClickListener;
 * - after useDefaultLoadMore, a footer row follows the rows: scrolling to it, or tapping it, asks
 *   the LoadMoreListener for more while loadMoreFinish last said there is more and the list is not empty.
 */
public class SwipeMenuRecyclerView extends RecyclerView {
    public static final int LEFT_DIRECTION = 1;
    public static final int RIGHT_DIRECTION = -1;
    private static final int FOOTER_TYPE = Integer.MIN_VALUE + 1;

    public interface LoadMoreListener {
        void onLoadMore();
    }

    private SwipeItemClickListener mItemClickListener;
    private SwipeMenuCreator mMenuCreator;
    private SwipeMenuItemClickListener mMenuItemClickListener;
    private LoadMoreListener mLoadMoreListener;
    private TextView mFooter;
    private boolean mLoading;
    private boolean mDataEmpty = true;
    private boolean mHasMore;

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeItemClickListener(SwipeItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setSwipeMenuCreator(SwipeMenuCreator creator) {
        mMenuCreator = creator;
    }

    public void setSwipeMenuItemClickListener(SwipeMenuItemClickListener listener) {
        mMenuItemClickListener = listener;
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    /**
     * The footer here is a bare TextView that shows only status text. The library's default
     * load-more view also has a progress spinner.
     */
    public void useDefaultLoadMore() {
        mFooter = new TextView(getContext());
        mFooter.setGravity(Gravity.CENTER);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        mFooter.setPadding(pad, pad, pad, pad);
        mFooter.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mFooter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
    }

    /** Ends a load: dataEmpty says the list has nothing, hasMore whether another load may follow. */
    public void loadMoreFinish(boolean dataEmpty, boolean hasMore) {
        mLoading = false;
        mDataEmpty = dataEmpty;
        mHasMore = hasMore;
        footerText(dataEmpty ? "暂时没有数据" : hasMore ? "点击加载更多" : "没有更多数据啦");
    }

    public void loadMoreError(int errorCode, String errorMessage) {
        mLoading = false;
        footerText(TextUtils.isEmpty(errorMessage) ? "加载出错啦，点击重试" : errorMessage);
    }

    private void footerText(String text) {
        if (mFooter != null) {
            mFooter.setText(text);
        }
    }

    private void loadMore() {
        if (mLoading || mDataEmpty || !mHasMore || mLoadMoreListener == null) {
            return;
        }
        mLoading = true;
        footerText("正在加载中…");
        mLoadMoreListener.onLoadMore();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        LayoutManager lm = getLayoutManager();
        // End of the list is detected only for LinearLayoutManager and its subclasses, such as
        // GridLayoutManager. The library also checks the last visible positions of a
        // StaggeredGridLayoutManager.
        if (mFooter != null && getScrollState() != SCROLL_STATE_IDLE && lm instanceof LinearLayoutManager
                && ((LinearLayoutManager) lm).findLastVisibleItemPosition() == lm.getItemCount() - 1) {
            loadMore();
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter == null ? null : new Wrapper(adapter));
    }

    /** Hands out the inner adapter's holders (so their positions stay right), rows wrapped as needed, plus the footer. */
    private class Wrapper extends Adapter<ViewHolder> {
        private final Adapter mInner;

        Wrapper(Adapter inner) {
            mInner = inner;
            // This stub passes on only full, changed-range and removed-range notifications from
            // the inner adapter. Inserted and moved ranges are not forwarded to the wrapper,
            // whereas the library's own observer forwards those too.
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int start, int count, Object payload) {
                    notifyItemRangeChanged(start, count, payload);
                }

                @Override
                public void onItemRangeRemoved(int start, int count) {
                    notifyItemRangeRemoved(start, count);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mInner.getItemCount() + (mFooter == null ? 0 : 1);
        }

        @Override
        public int getItemViewType(int position) {
            return position < mInner.getItemCount() ? mInner.getItemViewType(position) : FOOTER_TYPE;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == FOOTER_TYPE) {
                return new ViewHolder(mFooter) {
                };
            }
            final ViewHolder holder = mInner.onCreateViewHolder(parent, viewType);
            if (mItemClickListener != null) {
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mItemClickListener.onItemClick(v, holder.getAdapterPosition());
                    }
                });
            }
            if (mMenuCreator != null) {
                SwipeMenu left = new SwipeMenu(), right = new SwipeMenu();
                mMenuCreator.onCreateMenu(left, right, viewType);
                if (!left.mItems.isEmpty() || !right.mItems.isEmpty()) {
                    try {
                        Field itemView = ViewHolder.class.getDeclaredField("itemView");
                        itemView.setAccessible(true);
                        itemView.set(holder, new SwipeRow(holder, left, right));
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            return holder;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (position < mInner.getItemCount()) {
                mInner.onBindViewHolder(holder, position);
            }
            if (holder.itemView instanceof SwipeRow) {
                ((SwipeRow) holder.itemView).close();
            }
        }
    }

    /** A row with its menus; the menus are GONE until a swipe opens one. */
    private class SwipeRow extends LinearLayout {
        private final LinearLayout mLeft;
        private final LinearLayout mRight;
        private final int mSlop;
        private float mDownX;

        SwipeRow(ViewHolder holder, SwipeMenu left, SwipeMenu right) {
            super(SwipeMenuRecyclerView.this.getContext());
            mSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            View content = holder.itemView;
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            mLeft = menu(holder, left, LEFT_DIRECTION);
            mRight = menu(holder, right, RIGHT_DIRECTION);
            addView(mLeft);
            addView(content, new LinearLayout.LayoutParams(0, lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height, 1f));
            addView(mRight);
        }

        private LinearLayout menu(final ViewHolder holder, SwipeMenu menu, final int direction) {
            LinearLayout box = new LinearLayout(getContext());
            box.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            box.setVisibility(GONE);
            for (SwipeMenuItem item : menu.mItems) {
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setText(item.mText);
                button.setTextColor(item.mTextColor);
                if (item.mBackground != 0) {
                    button.setBackgroundResource(item.mBackground);
                }
                button.setLayoutParams(new LinearLayout.LayoutParams(item.mWidth, item.mHeight));
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mMenuItemClickListener != null) {
                            mMenuItemClickListener.onItemClick(new SwipeMenuBridge(new Runnable() {
                                @Override
                                public void run() {
                                    close();
                                }
                            }, direction, holder.getAdapterPosition()));
                        }
                    }
                });
                box.addView(button);
            }
            return box;
        }

        void close() {
            mLeft.setVisibility(GONE);
            mRight.setVisibility(GONE);
        }

        /** A swipe to the left closes an open left menu, else opens the right one; to the right the reverse. */
        private boolean swiped(MotionEvent e) {
            if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                mDownX = e.getX();
                return false;
            }
            float dx = e.getX() - mDownX;
            if (e.getActionMasked() != MotionEvent.ACTION_MOVE || Math.abs(dx) < mSlop) {
                return false;
            }
            // A swipe just flips a menu's visibility in one step, with no drag following the
            // finger, no fling and no animation. The library's menu layout instead slides the row
            // to reveal the menu.
            LinearLayout opening = dx < 0 ? mRight : mLeft, other = dx < 0 ? mLeft : mRight;
            if (other.getVisibility() == VISIBLE) {
                other.setVisibility(GONE);
            } else if (opening.getChildCount() > 0) {
                opening.setVisibility(VISIBLE);
            }
            mDownX = e.getX();
            return true;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent e) {
            return swiped(e);
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            swiped(e);
            return true;
        }
    }
}
