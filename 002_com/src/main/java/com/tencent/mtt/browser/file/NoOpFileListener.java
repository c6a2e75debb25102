/*
 * A FileController whose every method does nothing: it is never busy, cannot go back, is never in
 * edit mode, reports sort mode 0 and no selection, and drops any listener passed to it.
 */
package com.tencent.mtt.browser.file;

import android.content.Intent;

public class NoOpFileListener
  implements FileController
{
  @Override
  public void onRefresh()
  {
  }

  @Override
  public void onStart()
  {
  }

  @Override
  public void setEditMode(boolean enabled)
  {
  }

  @Override
  public void setSelectable(boolean enabled)
  {
  }

  @Override
  public void selectAll(boolean select)
  {
  }

  @Override
  public boolean isBusy()
  {
    return false;
  }

  @Override
  public boolean canGoBack()
  {
    return false;
  }

  @Override
  public void setListener(FileChangeListener listener)
  {
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
  }

  @Override
  public boolean isEditMode()
  {
    return false;
  }

  @Override
  public byte getSortMode()
  {
    return 0;
  }

  @Override
  public void setSortMode(byte sortMode)
  {
  }

  @Override
  public boolean hasSelection()
  {
    return false;
  }
}
