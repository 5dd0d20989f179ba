/*
 * Listens for download status changes and reports each one twice to the statistics classes: once
 * under a position key and once under the real source. onChanged reads the app meta and the
 * position from the request's config, splits a detail-page position into the position and its
 * source, then calls reportContainerDetail with the position and reportNotContainerDetail with the
 * source. The first method checks every event test on its own, so one response can be logged under
 * several names, while the second stops at the first test that matches. Both build an id of the
 * form appId:systemModel:key and differ only in the key used.
 */
package com.lorrelix.softcenter.manager.download;

import com.lorrelix.apkmanager.core.RequestProtocol;
import com.lorrelix.apkmanager.core.Response;
import com.lorrelix.apkmanager.interfaces.Config;
import com.lorrelix.apkmanager.manager.Action;
import com.lorrelix.baselibrary.utils.AppUtils;
import com.lorrelix.softcenter.bean.meta.AppMeta;
import com.lorrelix.softcenter.statistics.LantarexStatics;
import com.lorrelix.softcenter.statistics.CompatStatics;
import com.lorrelix.softcenter.statistics.enums.Pages;

public class StatisticsMonitor implements StatusChangedListener {

    @Override
    public void onChanged(Response response) {
        //匹配状态 过滤出状态
        RequestProtocol protocol = response.request;
        int action = protocol.action();
        response.status();
        Action act = ConvertUtils.actionConvert(action);

        AppMeta meta = (AppMeta) protocol.model();
        Config config = protocol.config();
        // Without a config the position falls back to "default", and the source then has the same
        // value.
        String pos = "default";
        if (config != null) {
            pos = config.getPos();
        }
        String source = pos;

        // A detail position looks like "detail$home", which gives pos "detail" and source "home".
        // Without a '$', indexOf returns -1, so substring(0) leaves source equal to the whole
        // position. Any exception here is printed and swallowed, so reporting still runs with
        // whatever pos and source hold at that point.
        try {
            //详情页的pos格式为 detail$来源，拆出来源
            if (pos.startsWith(Pages.DETAIL.name().toLowerCase())) {
                int index = pos.indexOf('$');
                source = pos.substring(index + 1);
                pos = Pages.DETAIL.name().toLowerCase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //pos包含详情页
        reportContainerDetail(response, protocol, act, meta, pos);

        //处理分类, 使用真实来源
        reportNotContainerDetail(response, protocol, source);
    }

    /**
     * Reports against pos, so all detail pages count under one "detail" bucket. The checks are
     * separate ifs, not else-if, so a response that passes several tests is reported under each of
     * them. The enterTimes call for the converted action at the end runs even when the response is
     * not valid.
     */
    private void reportContainerDetail(Response response, RequestProtocol protocol, Action act, AppMeta meta, String pos) {
        String id = protocol.appId() + ":" + AppUtils.getSystemModel() + ":" + pos;

        if (response.isValid) {
            if (ConvertUtils.isStartDownload(response)) {
                CompatStatics.downloadReport(meta.getAppName(), meta.getAppId());

                CompatStatics.reportAppIdForms("download", id);

                CompatStatics.reportPosForms("download", pos);
            }

            if (ConvertUtils.isDownloadSucceed(response)) {
                // Success events add an enterTimes count for the success action, on top of the
                // count made at the end for act.
                CompatStatics.enterTimes(Action.DOWNLOAD_SUCCEED, false);

                CompatStatics.downloadSucceedReport(meta.getAppName(), meta.getAppId());

                CompatStatics.reportAppIdForms("download_succeed", id);

                CompatStatics.reportPosForms("download_succeed", pos);

            }

            if (ConvertUtils.isInstall(response)) {
                CompatStatics.installReport(meta.getAppName(), meta.getAppId());

                CompatStatics.reportAppIdForms("install", id);

                CompatStatics.reportPosForms("install", pos);
            }

            if (ConvertUtils.isInstalledSucceed(response)) {
                CompatStatics.enterTimes(Action.INSTALL_SUCCEED, false);

                CompatStatics.installSucceedReport(meta.getAppName(), meta.getAppId());

                CompatStatics.reportAppIdForms("install_succeed", id);

                CompatStatics.reportPosForms("install_succeed", pos);
            }

            if (ConvertUtils.isCacheSucceed(response)) {
                CompatStatics.reportAppIdForms("cache_succeed", id);

                CompatStatics.reportPosForms("cache_succeed", pos);
            }

            if (ConvertUtils.isOpen(response)) {
                CompatStatics.reportAppIdForms("open", id);

                CompatStatics.reportPosForms("open", pos);
            }
        }
        CompatStatics.enterTimes(act, false);
    }

    /**
     * Reports against the real source from onChanged, and only for valid responses. The else-if
     * chain takes the first match in the order pause, continue, failed, start, download succeeded,
     * install, install succeeded, open, so a response passing several tests is logged only under
     * the earliest. Most branches also send a LantarexStatics event with a fresh uuid, the appid
     * and the source, but the install branch sends none. Cache success is not reported here at
     * all.
     */
    private void reportNotContainerDetail(Response response, RequestProtocol protocol, String source) {
        String id = protocol.appId() + ":" + AppUtils.getSystemModel() + ":" + source;
        //真实有效
        if (response.isValid) {
            //点击暂停
            if (ConvertUtils.isPause(response)) {
                CompatStatics.pauseReport(protocol.model().getAppName(), protocol.appId());

                CompatStatics.reportForms2("pause", id);

                CompatStatics.reportPosForms2("pause", source);

                CompatStatics.reportPosForms2("pause", protocol.appId(), source);

                LantarexStatics.newEvent("big_pause_download")
                        .uuid()
                        .add("appid", protocol.appId())
                        .add("source", source)
                        .report();
            } else if (ConvertUtils.isContinue(response)) {
                CompatStatics.resumeReport(protocol.model().getAppName(), protocol.appId());

                CompatStatics.reportForms2("resume", id);

                CompatStatics.reportPosForms2("resume", source);

                CompatStatics.reportPosForms2("resume", protocol.appId(), source);

                LantarexStatics.newEvent("big_continue_download")
                        .uuid()
                        .add("appid", protocol.appId())
                        .add("source", source)
                        .report();
            } else if (ConvertUtils.isFailed(response)) {
                Exception e = response.e;
                CompatStatics.failedReport(protocol.model().getAppName(), protocol.appId(), e);

                // The error message is appended to the id and to a copy of the source, so source
                // "home" with message "timeout" gives "home:timeout". The per-app reportPosForms2
                // call keeps the plain source. With a null exception both values stay unchanged.
                String sourceWithError = source;
                if (e != null){
                    id += ":" + e.getMessage();
                    sourceWithError += ":" + e.getMessage();
                }

                CompatStatics.reportForms2("failed", id);

                CompatStatics.reportPosForms2("failed", protocol.appId(), source);

                CompatStatics.reportPosForms2("failed", sourceWithError);

                LantarexStatics.newEvent("big_download_failed")
                        .uuid()
                        .add("appid", protocol.appId())
                        .add("source", source)
                        .report();
            } else if (ConvertUtils.isStartDownload(response)) {
                CompatStatics.reportForms2("download", id);

                CompatStatics.reportPosForms2("download", source);

                CompatStatics.reportPosForms2("download", protocol.appId(), source);

                LantarexStatics.newEvent("big_begin_download")
                        .uuid()
                        .add("appid", protocol.appId())
                        .add("source", source)
                        .report();
            } else if (ConvertUtils.isDownloadSucceed(response)) {
                CompatStatics.reportForms2("download_succeed", id);

                CompatStatics.reportPosForms2("download_succeed", source);

                CompatStatics.reportPosForms2("download_succeed", protocol.appId(), source);

                LantarexStatics.newEvent("big_download_succeed")
                        .uuid()
                        .add("appid", protocol.appId())
                        .add("source", source)
                        .report();
            } else if (ConvertUtils.isInstall(response)) {
                CompatStatics.reportForms2("install", id);

                CompatStatics.reportPosForms2("install", source);

                CompatStatics.reportPosForms2("install", protocol.appId(), source);
            } else if (ConvertUtils.isInstalledSucceed(response)) {
                CompatStatics.reportForms2("install_succeed", id);

                CompatStatics.reportPosForms2("install_succeed", source);

                CompatStatics.reportPosForms2("install_succeed", protocol.appId(), source);

                LantarexStatics.newEvent("big_install_succeed")
                        .uuid()
                        .add("appid", protocol.appId())
                        .add("source", source)
                        .report();
            } else if (ConvertUtils.isOpen(response)) {
                CompatStatics.reportForms2("open", id);

                CompatStatics.reportPosForms2("open", source);

                CompatStatics.reportPosForms2("open", protocol.appId(), source);

                LantarexStatics.newEvent("big_open_app")
                        .uuid()
                        .add("appid", protocol.appId())
                        .add("source", source)
                        .report();
            }
        }
    }
}
