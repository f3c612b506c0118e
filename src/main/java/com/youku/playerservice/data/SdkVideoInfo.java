/*
 * Holds the playback state of one video. It is first seeded from a play request, or from a direct
 * URL, a segment list or a cached or downloaded VideoInfo, and is then filled in by applyVideoInfo
 * from a service response. That pass reads, in a fixed order, controller, video, subtitle, stream,
 * dvd, pay and show data. It builds the candidate BitStream list and records DRM key strings per
 * quality and audio language. Then it picks the current stream by requested quality and audio
 * language. Most other methods are getters that read the fields this pass fills, so their results
 * are only meaningful after it has run.
 */
package com.youku.playerservice.data;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.youku.player.util.Logger;
import com.youku.playerservice.PlayVideoInfo;
import com.youku.playerservice.data.request.UpsProxyInfo;
import com.youku.playerservice.util.DrmManager;
import com.youku.playerservice.util.ListUtils;
import com.youku.playerservice.util.PlayerUtil;
import com.youku.playerservice.util.TLogUtil;
import com.youku.uplayer.LogTag;
import com.youku.uplayer.MediaPlayerProxy;
import com.youku.upsplayer.module.AfterVideoInfo;
import com.youku.upsplayer.module.Controller;
import com.youku.upsplayer.module.Dvd;
import com.youku.upsplayer.module.Fee;
import com.youku.upsplayer.module.Pay;
import com.youku.upsplayer.module.Segs;
import com.youku.upsplayer.module.Show;
import com.youku.upsplayer.module.Stream;
import com.youku.upsplayer.module.Trial;
import com.youku.upsplayer.module.User;
import com.youku.upsplayer.module.UtAntiTheaftBean;
import com.youku.upsplayer.module.Video;
import com.youku.upsplayer.module.VideoInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Only applyVideoInfo is synchronized; every other getter and setter reads or writes fields
 * without locking.
 */
public class SdkVideoInfo {

    private static final String logTag = LogTag.TAG_PLAYER;

    /**
     * Starting distance for the nearest-quality search in selectBitStream. Weight differences in
     * the table are at most 31, so 100 lets the first non-matching candidate always be accepted.
     * It is public static, so changing it affects every instance.
     */
    public static int maxGap = 100;

    /**
     * Pairs a quality type with a power-of-two weight: 5→1, 2→2, 1→4, 0→8, 4→16, 99→32.
     * selectBitStream treats the difference of two weights as the distance between qualities. For
     * a request of 0 (weight 8), a stream of type 1 has gap 4 and a stream of type 4 has gap 8, so
     * type 1 is preferred.
     */
    public static class QualityWeight {//权重系数类
        public int quality;
        public int weight;

        public QualityWeight(int quality, int weight) {
            this.quality = quality;
            this.weight = weight;
        }

        /**
         * Returns one of the shared static instances. Any type not listed, including 3 and 9, is
         * weighed as type 2.
         */
        public static QualityWeight ofQuality(int quality) {
            switch (quality) {
                case 0:
                    return weight0;
                case 1:
                    return weight1;
                case 2:
                    return weight2;
                case 4:
                    return weight4;
                case 5:
                    return weight5;
                case 99:
                    return weight99;
                default:
                    return weight2;
            }
        }
    }

    /**
     * Sentinel meaning "no quality chosen". isDefaultQuality, and through it isFastPlay, compare
     * quality against this value.
     */
    public int noQuality = -1;//不定畫質存儲位

    public int playbackMode = 0;//播放模式

    public int retryCount = 0;//重試計數

    public boolean upsV2Compressed = false;//ups是否用v2

    /**
     * Shared weight instances handed out by ofQuality. Their fields are public and not final, so a
     * change to one is seen by every lookup.
     */
    private static QualityWeight weight5 = new SdkVideoInfo.QualityWeight(5, 1 << 0);

    private static QualityWeight weight2 = new SdkVideoInfo.QualityWeight(2, 1 << 1);

    private static QualityWeight weight1 = new SdkVideoInfo.QualityWeight(1, 1 << 2);

    private static QualityWeight weight0 = new SdkVideoInfo.QualityWeight(0, 1 << 3);

    private static QualityWeight weight4 = new SdkVideoInfo.QualityWeight(4, 1 << 4);

    private static QualityWeight weight99 = new SdkVideoInfo.QualityWeight(99, 1 << 5);

    public UtAntiTheaftBean antiTheaftBean = new UtAntiTheaftBean();//UT反盜版Bean文件

    private PlayVideoInfo playVideoInfo;

    /**
     * Set by the constructors: 1 when streams come from the service response, 2 for a direct URL
     * or local path, 3 for a supplied segment list, 4 for a direct URL with wrapM3U8 set.
     */
    private int playType;//播放類型
    private String title;//標題
    private String password;//密碼
    private String playlistId;//播放列表id
    private String videoId;//視頻id
    private String vid;//vid
    private String cdnIp = "";
    private String subCategoryId;//子category
    private String categoryLetterId;//category
    private int duration;
    private boolean hasHead;//是否有開頭
    private int headDuration;
    private boolean hasTail;//是否有結尾
    private int tailDuration;
    private String errorDesc;
    protected VideoInfo videoInfo;//影視信息
    private BitStream currentStream;//碼流
    private boolean hls;//是否是hls
    private boolean skipHeadTail = false;
    private int startTime = 0;
    private int progress = 0;
    private boolean rtmp = false;//是否是rtmp傳輸
    private String extraInfo;//額外信息
    private boolean phoneStream;
    private int streamMode;//默認碼流類型
    private boolean copyrightDrm;//是否是自研drm
    private boolean chinaDrm;//是否是商业drm
    private boolean hardwareDecode;//硬件解码
    private boolean panorama;//全景视频
    private List<String> showKinds;
    private String showTitle;
    private String showThumbUrl;//剧集缩略
    private String showVThumbUrl;//剧集缩略大图
    private int videoStage = 0;
    private String upsRawData;//ups数据
    private int playMode = 0;//播放模式
    private String mediaSource;
    private String firstSubtitleUrl;//第一个字幕
    private String secondSubtitleUrl;//第二个字幕
    private boolean preloaded = false;//预加载
    private boolean pendingReset = false;//待重置
    private UpsProxyInfo upsProxyInfo;//ups代理信息
    /**
     * The requested quality, kept unchanged. applyVideoInfo uses it as the selection target, and
     * -1 (or 3) there means automatic choice.
     */
    private int initialQuality = -1;//初始化畫質
    private String requestLanguageCode = "";//请求得语言
    /**
     * Starts as the requested quality and is replaced by the quality type of the stream
     * applyVideoInfo selects, when one is found.
     */
    private int quality = -1;//當前清晰度
    /**
     * Filled by buildStreams: H.265 streams first, then H.264 streams whose quality type has no
     * H.265 counterpart. buildStreams only adds to this list and never clears it.
     */
    private List<BitStream> streams = new ArrayList<BitStream>();//碼流列表
    private boolean qualityLocked = false;//鎖定清晰度
    private boolean resumed = false;//是否重新恢復
    private PayInfo payInfo;//付費
    /**
     * Key is the stream's format number followed by its audio language, if any; value is the DRM
     * string built in applyDrm. For example, format 1 with audio language "en" gives key "1en",
     * and format 2 with no language gives "2". getDrmKey rebuilds the same key from the current
     * stream.
     */
    private Map<String, String> drmKeys = new HashMap<String, String>();//drm秘钥
    /**
     * Uses the same keys as drmKeys and is only filled for chinaDRM streams.
     */
    private Map<String, Integer> skipCounts = new HashMap<String, Integer>();
    protected int stage;//视频阶段
    private boolean exclusive;
    private String copyright;//电影的版权
    protected List<StreamSegItem> streamSegs;
    protected long totalMs;
    protected String sourceUrl;//源地址
    protected String url;//播放地址
    private String directUrlDrmKey = null;
    protected boolean ready;
    private String encodeId;
    private List<String> dolbyStreamNames = new ArrayList<String>() {{
        add("mp4hd3v2sdr_dolby");
        add("mp5hd3v2vision_atmos");
        add("mp5hd3v2vision_dolby");
        add("mp5hd3v2hdr_dolby");
        add("mp5hd3v2hdr_atmos");
        add("mp4hd3v2sdr_atmos");
    }};
    private boolean fastPlay;
    private String dolbyStreamType;//杜比音流
    private String networkType;//网络类型
    /**
     * 1 until markLoaded sets it to 2.
     */
    private int loadState = 1;
    /**
     * Default used only by constructors that do not take a PlayVideoInfo; the PlayVideoInfo
     * constructor overwrites it.
     */
    private int flags = 7;
    private boolean notRequest265;//是否不請求265
    private int streamType;
    private Bundle extras = new Bundle();
    /**
     * -1 means "not yet computed". Once getCdnBackupState has a current stream, it stores 0 or 1
     * here and returns that from then on.
     */
    private int cdnBackupState = -1;

    public final long getTotalMs() {
        return totalMs;
    }

    public SdkVideoInfo() {
        playType = 1;
    }

    /**
     * Only stores the reference and returns this for chaining. Unlike the PlayVideoInfo
     * constructor, it copies none of the request's fields.
     */
    public final SdkVideoInfo setPlayVideoInfo(PlayVideoInfo playVideoInfo) {
        this.playVideoInfo = playVideoInfo;
        return this;
    }

    public final PlayVideoInfo getPlayVideoInfo() {
        return playVideoInfo;
    }

    // 都不满足时保留上一次的结果
    public final int getPlayMode() {
        if (isRtmp()) {
            playMode = 1;
        } else if (isCopyrightDrm()) {
            playMode = 2;
        } else if (isChinaDrm()) {
            playMode = 3;
        }
        return playMode;
    }

    public final String getDolbyStreamType() {
        return dolbyStreamType;
    }

    public final String getUrl() {
        return url;
    }

    /**
     * The request's quality seeds both initialQuality and quality, and its progress seeds both
     * startTime and progress. Later applyVideoInfo may change quality, while initialQuality keeps
     * the original request.
     */
    public SdkVideoInfo(PlayVideoInfo playVideoInfo) {

        this.playVideoInfo = playVideoInfo;
        vid = playVideoInfo.vid;
        initialQuality = playVideoInfo.getRequestQuality();
        // Quality:
        quality = playVideoInfo.getRequestQuality();
        // Progress:
        startTime = playVideoInfo.getProgress();
        progress = playVideoInfo.getProgress();


        // Flags
        flags = playVideoInfo.flags;
        // Title
        setTitle(playVideoInfo.getTitle());
        // Playlist ID
        setPlaylistId(playVideoInfo.getPlaylistId());
        // Encode Id
        setEncodeId(playVideoInfo.getEncodeId());
        // Skip Head Tail
        setSkipHeadTail(playVideoInfo.isSkipHeadTail());
        // Password
        setPassword(playVideoInfo.getPassword());
        // Video Stage
        setVideoStage(playVideoInfo.getVideoStage());
        // Request Language Code
        setRequestLanguageCode(playVideoInfo.getRequestLanguageCode());
        //cdnIp
        setCdnIp(playVideoInfo.getCdnIp());
        // Play Type and Global Vars
        if (playVideoInfo.isDirectPlay() && playVideoInfo.getUrl() != null) {
            // The URL branch is tested first, so a direct-play request carrying both a URL and a
            // segment list is played from the URL.
            playType = playVideoInfo.wrapM3U8 ? 4 : 2;
            url = playVideoInfo.getUrl();
        } else if (playVideoInfo.isDirectPlay() && playVideoInfo.getStreamSegList() != null) {
            playType = 3;
            streamSegs = playVideoInfo.getStreamSegList();
            totalMs = playVideoInfo.getTotalMs();
            // For a segment list, the start position comes from getStartTime instead of the
            // getProgress value assigned above, overwriting it.
            startTime = playVideoInfo.getStartTime();
            progress = playVideoInfo.getStartTime();
        } else {
            // Not direct play: streams will be resolved later from the service response via
            // applyVideoInfo.
            playType = 1;
        }

    }

    public final String getCdnIp() {
        return cdnIp;
    }


    public final void setCdnIp(String cdnip) {
        this.cdnIp = cdnip;
    }


    public final boolean isHls() {
        return hls;
    }


    public final void setHls(boolean isHLS) {
        this.hls = isHLS;
    }


    private boolean isCopyrightDrm() {
        return copyrightDrm;
    }


    /**
     * Both DRM setters only switch their flag on. Nothing in this class clears them, so flags from
     * an earlier applyVideoInfo call persist.
     */
    private void setCopyrightDrm() {
        this.copyrightDrm = true;
    }


    private boolean isChinaDrm() {
        return chinaDrm;
    }


    private void setChinaDrm() {
        this.chinaDrm = true;
    }


    public final boolean hasHead() {

        return hasHead;
    }


    public final int getHeadDuration() {

        return headDuration;
    }

    public final String getPassword() {
        return password;
    }


    @Deprecated
    public SdkVideoInfo(String url, boolean wrapM3U8) {
        // Only url and playType are set; quality and initialQuality keep their default of -1, so a
        // later selection would be automatic.
        this.url = url;
        playType = wrapM3U8 ? 4 : 2;
    }

    @Deprecated
    public SdkVideoInfo(List<StreamSegItem> segItemList, long totalMS, int startTime) {
        // startTime and progress both take the given start position, matching the segment-list
        // branch of the PlayVideoInfo constructor.
        streamSegs = segItemList;
        totalMs = totalMS;
        playType = 3;
        this.startTime = startTime;
        progress = startTime;
    }

    private SdkVideoInfo setPlaylistId(String playlistId) {
        this.playlistId = playlistId;
        return this;
    }

    private void setSkipHeadTail(boolean skip) {
        skipHeadTail = skip;
    }

    private void setPassword(String pwd) {
        password = pwd;
    }

    private void setVideoStage(int stage) {
        videoStage = stage;
    }

    public final SdkVideoInfo setRequestLanguageCode(String code) {
        requestLanguageCode = code;
        return this;
    }

    public final synchronized void applyVideoInfo(Context context, VideoInfo videoInfo) {
        // Order matters here. applyVideo sets rtmp and vid, and applySubtitles sets the subtitle
        // URL, before buildStreams reads both to decide whether H.265 streams are kept.
        // findAudioLangCode runs after applyVideo, so it compares against the vid from the
        // response. Selection runs last, after the stream list exists.
        this.videoInfo = videoInfo;
        // 处理controller
        applyController(videoInfo.getController());

        // 处理videoInfo
        applyVideo(videoInfo.getVideo());

        //处理字幕
        applySubtitles(videoInfo);

        // 处理Bitstream
        buildStreams();

        // 处理Dvd
        applyDvd(videoInfo.getDvd());

        // 处理Pay
        applyPayInfo(videoInfo.getPay(), videoInfo.getFee(), videoInfo.getShow(), videoInfo.getUser(), videoInfo.getTrial());

        // 处理Show
        applyShow(videoInfo.getShow());

        // 查找对应的语言类型
        String audioLangCode = findAudioLangCode(videoInfo);

        // 处理streams
        this.currentStream = selectBitStream(context, initialQuality, audioLangCode);

        // Null when the stream list is empty or no candidate matched; quality then keeps its
        // previous value.
        if (this.currentStream != null) {
            this.quality = this.currentStream.getQualityType();
        }
    }


    private void applySubtitles(VideoInfo videoInfo) {
        // Only the first two entries are used. With one subtitle it becomes the first URL. With
        // two or more, entry 0 is first and entry 1 second, unless entry 1 is "chs", in which case
        // the two swap so the "chs" URL is first.
        if (videoInfo.getSubtitles() != null && videoInfo.getSubtitles().length > 0) {
            if (videoInfo.getSubtitles().length == 1) {
                setSubtitleUrl(videoInfo.getSubtitles()[0].url);
            }

            if (videoInfo.getSubtitles().length > 1) {
                //中文在前面，英文在后面
                setSubtitleUrl(videoInfo.getSubtitles()[0].url);
                if ("chs".equals(videoInfo.getSubtitles()[1].subtitle_lang)) {
                    setSubtitleUrl(videoInfo.getSubtitles()[1].url);
                    setSecondSubtitleUrl(videoInfo.getSubtitles()[0].url);
                } else {
                    setSecondSubtitleUrl(videoInfo.getSubtitles()[1].url);
                }
            }
        }
    }


    public final String getVideoCtype() {
        // Returns an empty string, not null, when either the response or its video part is
        // missing.
        return (getVideoInfo() != null && getVideoInfo().getVideo() != null) ? getVideoInfo().getVideo().ctype : "";
    }


    public final VideoInfo getVideoInfo() {
        return videoInfo;
    }

    private boolean hasAudioLang(String langCode) {
        // Reads the videoInfo field, so it only works after applyVideoInfo has assigned it. An
        // empty or null code returns false without touching the field.
        if (TextUtils.isEmpty(langCode)) {
            return false;
        }

        if (videoInfo.getDvd() == null || videoInfo.getDvd().audiolang == null) {
            return false;
        }

        for (int i = 0; i < videoInfo.getDvd().audiolang.length; i++) {
            if (langCode.equals(videoInfo.getDvd().audiolang[i].langcode)) {
                return true;
            }
        }

        return false;
    }


    private String findAudioLangCode(VideoInfo videoInfo) {
        // 1.先对比用户请求的语言
        if (hasAudioLang(requestLanguageCode)) {
            return requestLanguageCode;
        }

        // 2.查找vid对应的audiolang
        String audioLangCode = null;

        if (videoInfo.getDvd() != null && videoInfo.getDvd().audiolang != null) {
            for (int i = 0; i < videoInfo.getDvd().audiolang.length; i++) {
                // At this point vid may already have been replaced by the video's encodeid in
                // applyVideo. The first matching entry wins.
                if (videoInfo.getDvd().audiolang[i].vid.equals(vid)) {
                    audioLangCode = videoInfo.getDvd().audiolang[i].langcode;
                    break;
                }
            }
        }

        return audioLangCode;
    }


    public final boolean isDefaultQuality() {
        // True while no quality has been chosen: the request carried -1 and no stream was selected
        // to replace it.
        return this.quality == this.noQuality;
    }


    private void applyShow(Show show) {
        if (show == null) {
            return;
        }

        if (show.showkind != null && show.showkind.length > 0) {
            // Copied into a new mutable list. When showkind is null or empty, showKinds keeps
            // whatever it held before.
            showKinds = new ArrayList<String>(Arrays.asList(show.showkind));
        }

        showTitle = show.title;
        showThumbUrl = show.show_thumburl;
        showVThumbUrl = show.show_vthumburl_big_jpg;
        // The show's stage overwrites the videoStage copied from the request in the constructor.
        stage = show.stage;
        videoStage = show.stage;

        exclusive = show.exclusive;
        copyright = show.copyright;
        // Overwrites any encodeId set from the request, even with null.
        encodeId = show.encodeid;
    }

    public final boolean isExclusive() {
        return exclusive;
    }


    public final void setEncodeId(String encodeId) {
        this.encodeId = encodeId;
    }


    public final int getQuality() {
        return quality;
    }


    public final void setQuality(int quality) {
        this.quality = quality;
    }


    private void applyPayInfo(Pay pay, Fee fee, Show show, User user, Trial trial) {
        // A fresh PayInfo is created on every call, so values from an earlier response are
        // dropped. Each section below is filled only when its source object is present.
        payInfo = new PayInfo();
        if (pay != null) {
            payInfo.canPlay = pay.can_play;
            payInfo.price = String.valueOf(pay.price);
            payInfo.duration = String.valueOf(pay.duration);
        }

        if (fee != null && fee.paid_type != null) {
            payInfo.paidTypes = new ArrayList<String>(Arrays.asList(fee.paid_type));
        }

        if (show != null) {
            payInfo.showId = show.encodeid;
            payInfo.showTitle = show.title;
            payInfo.videoPay = show.video_pay;
        }

        if (user != null) {
            payInfo.vip = String.valueOf(user.vip);
        }

        // Trial details are recorded only when look_ten_type is 2; any other value leaves
        // payInfo.trial unset.
        if (trial != null && trial.look_ten_type == 2) {
            payInfo.trial = new PayInfo.Trial();
            payInfo.trial.type = trial.type;
            payInfo.trial.time = parseIntOrZero(trial.time);
            payInfo.trial.episodes = parseIntOrZero(trial.episodes);
            payInfo.trial.trialStr = trial.trial_str;
        }
    }

    /**
     * Never throws: null or empty gives 0, and unparseable text gives 0 after printing the stack
     * trace. For example, "30" gives 30, "" gives 0 and "3a" gives 0.
     */
    private static int parseIntOrZero(String s) {
        if (TextUtils.isEmpty(s)) {
            return 0;
        }
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }


    public final void setErrorDesc(String desc) {
        errorDesc = desc;
    }


    @Deprecated
    private void applyController(Controller controller) {
        if (controller != null) {
            // phoneStream is only ever set to true, and only for the exact string "1".
            if ("1".equals(controller.is_phone_stream)) {
                phoneStream = true;
            }

            streamMode = controller.stream_mode;
        }
    }


    public final int getProgress() {
        return progress;
    }


    public final void setProgress(int progress) {
        this.progress = progress;
    }


    public final int getDuration() {
        return duration;
    }


    public final void setDuration(int duration) {
        this.duration = duration;
    }


    private void applyVideo(Video video) {
        if (video == null) {
            return;
        }

        title = video.title;
        videoId = String.valueOf(video.id);
        vid = video.encodeid;
        categoryLetterId = video.category_letter_id;
        if (video.subcategories != null && video.subcategories.length > 0 && video.subcategories[0] != null) {
            subCategoryId = video.subcategories[0].id;
        }
        // The cast applies to seconds alone, before the multiplication, so any fractional part is
        // dropped before converting to milliseconds. The result is an int.
        duration = (int) video.seconds * 1000;

        // Only the exact mode "rtmp" sets the flag, and nothing here resets it to false.
        if (!TextUtils.isEmpty(video.transfer_mode) && "rtmp".equals(video.transfer_mode)) {
            rtmp = true;
        }
        String[] type = video.type;
        if (type != null) {
            // Marks the video as panorama if any entry of the type array equals "panorama".
            for (String item : type) {
                if ("panorama".equals(item)) {
                    this.panorama = true;
                    break;
                }
            }
        }
    }


    private void applyDvd(Dvd dvd) {
        if (dvd == null) {
            return;
        }

        // head and tail are stored as parsed, with no unit conversion. Non-numeric text makes
        // Integer.valueOf throw NumberFormatException, which propagates out of applyVideoInfo
        // before pay, show and stream selection run.
        if (!TextUtils.isEmpty(dvd.head)) {
            hasHead = true;
            headDuration = Integer.valueOf(dvd.head);
        }

        if (!TextUtils.isEmpty(dvd.tail)) {
            hasTail = true;
            tailDuration = Integer.valueOf(dvd.tail);
        }
    }


    public final boolean isSkipHeadTail() {
        return skipHeadTail;
    }


    public final int getPlayType() {
        return playType;
    }


    public final String getVid() {
        return vid;
    }


    public final void setVid(String vid) {
        this.vid = vid;
    }


    public final boolean isRtmp() {
        return rtmp;
    }


    /**
     * Skips empty entries and numbers only the URLs actually appended. For example, {"a", "", "b"}
     * gives "a&backup=1;b&backup=2", and null or empty input gives "".
     */
    public static String buildBackupUrls(String[] urls) {
        StringBuffer sb = new StringBuffer();
        if (urls != null && urls.length > 0) {
            for (int i = 0, backupIndex = 1; i < urls.length; i++) {
                String url = urls[i];
                if (TextUtils.isEmpty(url)) {
                    continue;
                }
                sb.append(url).append("&backup=" + (backupIndex++));
                // The separator check uses the array index, not the count of appended URLs, so
                // {"a", ""} gives "a&backup=1;" with a trailing separator.
                if (i != urls.length - 1) {
                    sb.append(";");
                }
            }
        }
        return sb.toString();
    }


    /**
     * Starts from type 2, maps the controller's stream_mode to a type, then steps down for device
     * support and screen size.
     */
    private int computeAutoQuality(Context context) {
        int qualityType = 2;

        // 根据controller的stream_mode选择
        if (videoInfo != null && videoInfo.getController() != null) {
            // Mode 1→2, 2→1, 3→0, 4→4 when HD3 is supported else 0, 5→5. Any other mode, or no
            // controller, leaves 2.
            switch (videoInfo.getController().stream_mode) {
                case 1:
                    qualityType = 2;
                    break;
                case 2:
                    qualityType = 1;
                    break;
                case 3:
                    qualityType = 0;
                    break;
                case 4:
                    // 处理不支持1080P的设备
                    qualityType = MediaPlayerProxy.isHD3Supported() ? 4 : 0;
                    break;
                case 5:
                    qualityType = 5;
                    break;

                default:
                    break;
            }
        }


        // A device without HD2 support cannot take type 0, so it falls to 1.
        if (qualityType == 0 && !MediaPlayerProxy.isHD2Supported()) {
            qualityType = 1;
        }

        // 屏幕分辨率不够时降低清晰度
        int minSize = PlayerUtil.getMinScreenSize(context);

        if (qualityType == 0 && resolutionOf(0) > minSize) {
            qualityType = 1;
        }

        if (qualityType == 1 && resolutionOf(1) > minSize) {
            qualityType = 2;
        }

        return qualityType;
    }

    /**
     * Get bitstream by quality, return the bitstream closest to the requested quality
     *
     * @param context activity上下文
     * @param qualityType 畫質類型
     * @param langCode 語言類型
     */
    private BitStream selectBitStream(Context context, int qualityType, String langCode) {
        // With no candidates it logs and returns null, so the caller keeps its previous quality.
        if (streams == null || streams.size() == 0) {
            Logger.e(logTag, "getBitStreamByQuality null, qualityType:" + qualityType + " langCode" + ":" + langCode);
            TLogUtil.logPlayFlow("BitStreamList is null：" + vid);
            return null;
        }

        // -1 and 3 both mean "choose automatically".
        if (qualityType == -1 || qualityType == 3) {
            qualityType = computeAutoQuality(context);
        }

        BitStream retBitStream = null;

        int gap = maxGap;

        for (BitStream bitStream : streams) {
            // 4K只在明确请求时选用
            if (qualityType == 9 && bitStream.getQualityType() == qualityType) {
                retBitStream = bitStream;
                break;
            }

            // With a language chosen, streams in any other audio language, including those with a
            // null language, are ignored.
            if (langCode != null && !langCode.equals(bitStream.getAudioLang())) {
                continue;
            }

            // Type 9 is never used as a nearest substitute; it is only taken on an exact request.
            if (bitStream.getQualityType() == 9) {
                continue;
            }

            // An exact match sets gap to 0, so afterwards only streams at zero weight distance can
            // replace it. Among streams of the same type, the larger dimension wins.
            if (bitStream.getQualityType() == qualityType) {
                if (retBitStream == null || retBitStream.getQualityType() != bitStream.getQualityType()
                        || bitStream.getDimension() > retBitStream.getDimension()) {
                    retBitStream = bitStream;
                }
                gap = 0;
                continue;
            }

            // Distance by weight. For example, a request for 2 (weight 2) against stream types 5
            // (weight 1) and 1 (weight 4) gives gaps 1 and 2, so type 5 is kept.
            int ngap = QualityWeight.ofQuality(bitStream.getQualityType()).weight - QualityWeight.ofQuality(qualityType).weight;

            // Ties pass because the test is <=. A later stream at equal distance with a different
            // type replaces the earlier one; with the same type, it replaces it only if its
            // dimension is larger.
            if (Math.abs(ngap) <= gap) {
                gap = Math.abs(ngap);
                if (retBitStream == null || retBitStream.getQualityType() != bitStream.getQualityType()
                        || bitStream.getDimension() > retBitStream.getDimension()) {
                    retBitStream = bitStream;
                }
            }
        }

        if (retBitStream == null) {
            Logger.e(logTag, "can not find bitStream!");
            TLogUtil.logPlayFlow("can not find bitStream vid:" + vid + " qualityType:" + qualityType + " langCode:" + langCode);
        }

        Logger.d(logTag, "retBitStream: isH265=" + (retBitStream != null ? retBitStream.isH265() : false));
        return retBitStream;
    }


    public final BitStream getCurrentStream() {
        return currentStream;
    }

    /**
     * Pixel sizes compared with the screen's minimum size in computeAutoQuality. Any type not
     * listed gets 432.
     */
    private static int resolutionOf(int format) {
        switch (format) {
            case 4:
                return 972;
            case 0:
                return 648;
            case 1:
                return 486;
            default:
                return 432;
        }
    }


    /**
     * Turns each response stream into a BitStream with its segment list, recording DRM keys as it
     * goes. H.265 streams are dropped for RTMP or subtitled videos, and an H.264 stream is dropped
     * when an H.265 stream of the same quality type exists.
     */
    private void buildStreams() {
        if (videoInfo == null || videoInfo.getStream() == null || videoInfo.getStream().length <= 0) {
            return;
        }

        Stream[] streams = videoInfo.getStream();

        List<BitStream> h264BitStreams = new ArrayList<BitStream>();
        List<BitStream> h265BitStreams = new ArrayList<BitStream>();
        for (Stream stream : streams) {
            if (stream == null || stream.segs == null) {
                continue;
            }

            MediaMap.MediaFormat mediaFormat = null;
            // Audio-only streams are looked up by media type, all others by stream type. Streams
            // whose format MediaMap does not know are skipped.
            if (stream.media_type != null && "audio".equals(stream.media_type)) {
                mediaFormat = MediaMap.getMediaFormat(stream.media_type);
            } else {
                mediaFormat = MediaMap.getMediaFormat(stream.stream_type);
            }

            if (mediaFormat == null) {
                continue;
            }
            Logger.d(logTag, "add seqment " + mediaFormat.streamType + " format=" + mediaFormat.format + " h265=" + mediaFormat.h265);
            TLogUtil.logPlayFlow("ups parse seg ：" + mediaFormat.streamType + " format=" + mediaFormat.format + " h265=" + mediaFormat.h265);

            // When several streams have format 99, the last one's stream type is kept.
            if (99 == mediaFormat.format) {
                this.dolbyStreamType = mediaFormat.streamType;
                Logger.d(logTag, "dolbyStreamType:" + dolbyStreamType);
            }
            BitStream bitStream = new BitStream(stream.logo, mediaFormat.label, mediaFormat.format, stream.stream_type,
                    stream.media_type, mediaFormat.h265, Math.max(stream.milliseconds_audio, stream.milliseconds_video), stream.size);
            bitStream.setM3u8Url(stream.m3u8_url);
            bitStream.setAudioLang(stream.audio_lang);
            bitStream.setSubtitleLang(stream.subtitle_lang);
            List<StreamSegItem> segItems = new ArrayList<StreamSegItem>();
            for (Segs segs : stream.segs) {
                // A segment with neither a CDN URL nor an RTMP URL is left out, so a stream can
                // end up with an empty segment list.
                if (segs == null || (segs.cdn_url == null && segs.rtmp_url == null)) {
                    continue;
                }

                StreamSegItem segItem = new StreamSegItem(segs.fileid, segs.size,
                    segs.total_milliseconds_video, segs.total_milliseconds_audio, segs.cdn_url, segs.rtmp_url,
                    segs.ad);
                segItem.setBackupUrls(segs.cdn_backup);
                segItems.add(segItem);
            }

            bitStream.setStreamSegList(segItems);

            // DRM data is recorded for every mapped stream, including H.265 streams dropped below,
            // so drmKeys can hold keys for streams not in the list.
            applyDrm(stream, mediaFormat.format);

            //h265
            if (bitStream.isH265()) {
                //rtmp/字幕视频 默认265转换成264
                if (!isRtmp() && getSubtitleUrl() == null) {
                    h265BitStreams.add(bitStream);
                }
            } else {
                h264BitStreams.add(bitStream);
            }


        }

        //添加视频流
        if (!ListUtils.isEmpty(h265BitStreams)) {
            // H.265 streams go in first, so selectBitStream meets them before any H.264 stream.
            this.streams.addAll(h265BitStreams);
        }

        if (!ListUtils.isEmpty(h264BitStreams)) {
            for (BitStream item : h264BitStreams) {
                boolean isContain = false;
                if (!ListUtils.isEmpty(h265BitStreams)) {
                    for (BitStream h265BitStream : h265BitStreams) {
                        // Matching is by quality type only; audio language is not compared. An
                        // H.264 stream is dropped even when the H.265 stream of that type has a
                        // different language.
                        if (item.getQualityType() == h265BitStream.getQualityType()) {
                            isContain = true;
                            break;
                        }
                    }
                }

                // 同清晰度已有265码流时不再加入264
                if (!isContain) {
                    this.streams.add(item);
                }
            }
        }
    }

    /**
     * Does nothing when stream_ext is null, even if drm_type is set, so the DRM flags stay unset
     * for that stream.
     */
    private void applyDrm(Stream stream, int quality) {
        if (stream.stream_ext == null) {
            return;
        }
        if ("copyrightDRM".equals(stream.drm_type)) {
            //是自研drm视频
            Logger.d("DrmManager", "是自研drm视频");
            setCopyrightDrm();
            if (!TextUtils.isEmpty(stream.encryptR_server) && !TextUtils.isEmpty(stream.stream_ext.copyright_key)) {
                String r1 = DrmManager.getRandomCode();
                Logger.d("DrmManager", "copyrightDRM key material ready");
                String tempDrmStr = r1 + "," + stream.encryptR_server + "," + stream.stream_ext.copyright_key;
                int tempQuality = formatAsQuality(quality);
                Logger.d("DrmManager", "tempQuality:" + tempQuality);
                String keyStr = String.valueOf(tempQuality);
                if (!TextUtils.isEmpty(stream.audio_lang)) {
                    keyStr += stream.audio_lang;
                }
                // A later stream with the same quality and language overwrites an earlier entry.
                drmKeys.put(keyStr, tempDrmStr);
            }
        } else if ("chinaDRM".equals(stream.drm_type)) {
            //是商业drm视频
            Logger.d("DrmManager", "是商业drm视频");
            setChinaDrm();
            String chinaDrmExtInf = stream.stream_ext.chinaDrmExtInf;
            int tempQuality = formatAsQuality(quality);
            Logger.d("DrmManager", "tempQuality:" + tempQuality);
            String keyStr = String.valueOf(tempQuality);
            if (!TextUtils.isEmpty(stream.audio_lang)) {
                keyStr += stream.audio_lang;
            }
            // The value is a fixed prefix plus the stream's ext info, and its skip count is stored
            // under the same key.
            drmKeys.put(keyStr, "drm_key_irdeto:" + chinaDrmExtInf);
            skipCounts.put(keyStr, stream.stream_ext.skipCnt);
        }
    }


    /**
     * Uses the current stream's quality type plus audio language as the lookup key. Without a
     * current stream it returns the key set by setDirectUrlDrmKey, but only when url is non-null;
     * otherwise it returns null.
     */
    public final String getDrmKey() {
        if (currentStream != null) {
            return drmKeys.get(String.valueOf(currentStream.getQualityType()) + (TextUtils.isEmpty(currentStream.getAudioLang()) ? "" : currentStream.getAudioLang()));
        } else if (url != null) {
            return directUrlDrmKey;
        }
        return null;
    }

    public final void setDirectUrlDrmKey(String key) {
        directUrlDrmKey = key;
    }

    /**
     * Returns its argument unchanged, so DRM keys are built from the MediaMap format number.
     */
    private static int formatAsQuality(int format) {
        return format;
    }


    public final void setTitle(String title) {
        this.title = title;
    }


    public final void setPanorama(boolean isPanorama) {
        this.panorama = isPanorama;
    }


    public final boolean isPanorama() {
        return panorama;
    }

    public final String getMediaSource() {
        return mediaSource;
    }

    public final boolean isNotRequest265() {
        return notRequest265;
    }

    private void setNotRequest265(boolean notRequest265) {
        this.notRequest265 = notRequest265;
    }

    public final int getInitialQuality() {
        return initialQuality;
    }

    public final String getRequestLanguageCode() {
        return requestLanguageCode;
    }

    public final String getExtraInfo() {
        return extraInfo;
    }

    public final String getUpsRawData() {
        return upsRawData;
    }

    public final void setUpsRawData(String upsRawData) {
        this.upsRawData = upsRawData;
    }

    public final boolean isHardwareDecode() {
        return hardwareDecode;
    }

    public final void setHardwareDecode(boolean isHardwareDecode) {
        this.hardwareDecode = isHardwareDecode;
    }

    public final int getVideoStage() {
        return videoStage;
    }


    public final Trial getTrial() {
        return videoInfo != null ? videoInfo.getTrial() : null;
    }


    /**
     * Returns 0 unless the video is panorama and vrType is "1" to "5". vrType is ignored for HLS.
     * Otherwise the result is mark × 10 + vrType.
     */
    public final int getVrType() {
        Logger.d(logTag, "getVRType: enter");
        if (!isPanorama()) {
            Logger.d(logTag, "getVRType: return after isPanorama");
            return 0;
        }
        String vrType = "";
        if (!isHls() && videoInfo != null && videoInfo.getVideo() != null && !TextUtils.isEmpty(videoInfo.getVideo().vrType)) {
            vrType = (videoInfo.getVideo().vrType);
            Logger.d(logTag, "getVRType ----> videoInfo :" + vrType);
        } else {
            Logger.d(logTag, "getVRType ----> is null");
        }

        int mark = 0;
        if (this.currentStream != null) {
            // Dimension 0→0, 1→2, 2→1; any other dimension, or no current stream, leaves 0.
            switch (this.currentStream.getDimension()) {
                case 0:
                    mark = 0;
                    break;
                case 1:
                    mark = 2;
                    break;
                case 2:
                    mark = 1;
                    break;
            }
        }

        if (!TextUtils.isEmpty(vrType)) {
            if (vrType.equals("1")) {
                // For example, dimension 1 gives mark 2, and vrType "3" then returns 23.
                return mark * 10 + 1;
            } else if (vrType.equals("2")) {
                return mark * 10 + 2;
            } else if (vrType.equals("3")) {
                return mark * 10 + 3;
            } else if (vrType.equals("4")) {
                return mark * 10 + 4;
            } else if (vrType.equals("5")) {
                return mark * 10 + 5;
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    public final int getVrMode() {
        // Defaults to 1 with no current stream or an unlisted dimension; dimension 0→101, 1→103,
        // 2→102.
        int mode = 1;
        if (this.currentStream != null) {
            switch (this.currentStream.getDimension()) {
                case 0:
                    mode = 101;
                    break;
                case 1:
                    mode = 103;
                    break;
                case 2:
                    mode = 102;
                    break;
            }
        }
        return mode;
    }

    public final String getNetworkType() {
        // Falls back to "net" when no network type is set.
        return networkType == null ? "net" : networkType;
    }


    public final String getPsid() {
        // Returns an empty string when the response or its ups part is missing.
        return (videoInfo != null && videoInfo.getUps() != null) ? videoInfo.getUps().psid : "";
    }


    public final boolean isFastPlay() {
        // True only when the fast-play flag is on and no quality has been chosen yet.
        return fastPlay && isDefaultQuality();
    }

    public final boolean isReady() {
        return ready;
    }

    public final boolean isDrmEncrypted() {
        // True once either DRM flag has been set by applyDrm for any stream, not only the current
        // one.
        return (isCopyrightDrm() || isChinaDrm());
    }

    /**
     * 1: 当前码流有可用的备份cdn地址，0: 没有；结果会被缓存
     */
    public final int getCdnBackupState() {
        // Returns 0 without caching when there is no current stream. Any other result is cached in
        // cdnBackupState.
        if (null == getCurrentStream()) {
            return 0;
        }
        if (cdnBackupState != -1) {
            return cdnBackupState;
        }
        String cdnUrl = null;
        try {
            // Reads the RTMP URL for RTMP videos, otherwise the CDN URL. Segments with an empty
            // URL are passed over.
            for (StreamSegItem item : getCurrentStream().getStreamSegList()) {
                if (isRtmp()) {
                    cdnUrl = item.getRtmpUrl();
                } else {
                    cdnUrl = item.getCdnUrl();
                }
                if (item != null && !TextUtils.isEmpty(cdnUrl)) {
                    // For URLs under one specific host prefix, backup counts only if the first
                    // backup is non-empty and under a different prefix. For all other URLs, any
                    // non-empty backup array counts.
                    if (cdnUrl.startsWith("http://vali.cp31.ott.cibntv.net")) {
                        if (item.getBackupUrls() != null && item.getBackupUrls().length > 0 && !TextUtils.isEmpty(item.getBackupUrls()[0])) {
                            if (!item.getBackupUrls()[0].startsWith("http://vali.cp31.ott.cibntv.net")) {
                                cdnBackupState = 1;
                                return 1;
                            }
                        }
                    } else {
                        if (item.getBackupUrls() != null && item.getBackupUrls().length > 0) {
                            cdnBackupState = 1;
                            return 1;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, such as from a null segment list, ends the scan, and 0 is then
            // cached.
            e.printStackTrace();
        }
        cdnBackupState = 0;
        return 0;
    }


    public final boolean hasAfterVideo() {
        return getAfterVideoInfo() != null;
    }

    private AfterVideoInfo getAfterVideoInfo() {
        return videoInfo != null ? videoInfo.getAfterVideoStream() : null;
    }

    public final void clearAfterVideo() {
        if (videoInfo == null || videoInfo.getAfterVideoStream() == null) {
            return;
        }
        // Clears the after-video stream on the shared VideoInfo object itself, so anyone else
        // holding that object sees it gone.
        videoInfo.setAfterVideoStream(null);
    }


    public final Bundle getExtras() {
        // With a PlayVideoInfo present its bundle is returned; otherwise this object's own bundle
        // is.
        return playVideoInfo != null ? playVideoInfo.getExtras() : extras;
    }


    public final List<StreamSegItem> getStreamSegs() {
        return streamSegs;
    }


    private void setUpsProxyInfo(UpsProxyInfo upsProxyInfo) {
        this.upsProxyInfo = upsProxyInfo;
    }


    public final boolean isPendingReset() {
        return pendingReset;
    }


    public final void clearPendingReset() {
        pendingReset = false;
    }


    public final int getLoadState() {
        return loadState;
    }


    public final void markLoaded() {
        loadState = 2;
    }

    public final String getSourceUrl() {
        return sourceUrl;
    }


    public final String getSubtitleUrl() {
        return firstSubtitleUrl;
    }

    private void setSubtitleUrl(String subtitleUrl) {
        this.firstSubtitleUrl = subtitleUrl;
    }

    public final String getSecondSubtitleUrl() {
        return secondSubtitleUrl;
    }

    private void setSecondSubtitleUrl(String subtitleUrl) {
        this.secondSubtitleUrl = subtitleUrl;
    }

    public final boolean isUpsV2Compressed() {
        return upsV2Compressed;
    }

    public final void setUpsV2Compressed(boolean upsV2Compressed) {
        this.upsV2Compressed = upsV2Compressed;
    }

    public final int getFlags() {
        return flags;
    }

    /** A play of UPS info cached before the request. */
    public SdkVideoInfo(VideoInfo upsInfo, Map<String, String> requestParams) {
        // Delegates to the no-argument constructor, so playType is 1. Quality stays -1 until
        // applyVideoInfo selects a stream.
        this();
        this.videoInfo = upsInfo;
    }

    /** A play of a downloaded copy: its local file, at the quality it was downloaded in. */
    public SdkVideoInfo(VideoInfo downloadInfo, String path, int quality) {
        // Plays the file at path as a direct URL (playType 2) with its quality fixed.
        // initialQuality stays -1.
        this.videoInfo = downloadInfo;
        this.url = path;
        this.quality = quality;
        this.playType = 2;
    }

    public final void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    public final void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public final void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }
}
