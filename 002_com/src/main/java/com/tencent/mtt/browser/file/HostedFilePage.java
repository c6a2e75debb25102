/*
 * Acts as an empty FrameLayout page that hands its real work to a FileController. Only edit mode,
 * initial view creation and reload are forwarded; the other lifecycle calls do nothing. The
 * controller arrives after construction through setController, so each forward checks it for null,
 * and calls made before it is set are dropped. editMode is still recorded in that case.
 */
package com.tencent.mtt.browser.file;

import android.content.Context;
import android.widget.FrameLayout;

import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ScrollbarRecyclerView;

/**
 * A page whose content its controller hosts (page type 3): the page itself only keeps the
 * parameter and the controller, and has no list of its own.
 */
public class HostedFilePage extends FrameLayout implements FilePage
{
  private final FilePageParam pageParam;
  private FileController controller;
  /**
   * Kept here so that isEditMode answers the same whether or not a controller was attached when
   * the mode changed.
   */
  private boolean editMode;

  public HostedFilePage(Context context, FilePageParam param)
  {
    super(context);
    this.pageParam = param;
  }

  @Override
  public void setController(FileController controller)
  {
    this.controller = controller;
  }

  @Override
  public FileController getController()
  {
    return controller;
  }

  @Override
  public FilePageParam getPageParam()
  {
    return pageParam;
  }

  @Override
  public void setEditMode(boolean enableEdit)
  {
    this.editMode = enableEdit;
    if (controller != null)
      controller.setEditMode(enableEdit);
  }

  @Override
  public boolean isEditMode()
  {
    return editMode;
  }

  @Override
  public void onPageState(boolean onPage, int pageState)
  {
  }

  @Override
  public void onPageScrolled(int pageState)
  {
  }

  @Override
  public void createInitialView()
  {
    // Building the initial view starts the controller, so setController must come first or the
    // page stays empty.
    if (controller != null)
      controller.onStart();
  }

  @Override
  public void onResume()
  {
  }

  @Override
  public void onPause()
  {
  }

  @Override
  public void onDestroy()
  {
  }

  @Override
  public void onReload()
  {
    if (controller != null)
      controller.onRefresh();
  }

  @Override
  public ScrollbarRecyclerView getEditableContainer()
  {
    // No list of its own, so callers get null and must check for it.
    return null;
  }

  @Override
  public void onContentChanged()
  {
  }
}
