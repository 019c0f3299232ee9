/*
 * View contract for the sport map: draw a track from parallel latitude and longitude string lists,
 * show a message, hide loading.
 */
package app.sport.contract;

import java.util.List;

import app.base.BaseView;

public interface SportMapView extends BaseView {
    void drawPolyline(List<String> pointLats, List<String> pointLngs, int color, int width);

    void showMessage(String message);

    void hideLoadingProgress();
}
