/*
 * Wires the three annotated view fields of VideoPlayingActivity to views in its layout when bind
 * runs, and clears them again in unbind.
 */
package com.lanvezo.xjcgiftool.GifTool;

import android.view.View;

import butterknife.ButterKnife;

import com.lanvezo.xjcgiftool.R;

public class VideoPlayingActivity$$ViewBinder<T extends VideoPlayingActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the ID is missing from the layout, so a renamed or removed view
    // breaks binding at runtime, not at compile time.
    view = finder.findRequiredView(source, R.id.id_title_bar, "field 'mIdTitleBar'");
    target.mIdTitleBar = finder.castView(view, R.id.id_title_bar, "field 'mIdTitleBar'");
    view = finder.findRequiredView(source, R.id.video_player, "field 'mVideoPlayer'");
    target.mVideoPlayer = finder.castView(view, R.id.video_player, "field 'mVideoPlayer'");
    view = finder.findRequiredView(source, R.id.id_path, "field 'mIdPath'");
    target.mIdPath = finder.castView(view, R.id.id_path, "field 'mIdPath'");
  }

  /**
   * Nulling the fields drops references to the views so they are not held after unbinding.
   */
  @Override public void unbind(T target) {
    target.mIdTitleBar = null;
    target.mVideoPlayer = null;
    target.mIdPath = null;
  }
}
