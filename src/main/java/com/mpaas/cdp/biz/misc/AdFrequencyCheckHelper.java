/*
 * Decides whether a moment falls inside any of the delivery-time rules. Each rule is five
 * '@'-separated fields (minute, hour, day of month, month, weekday). Each field is matched against
 * the matching Calendar value, which getFieldValue converts to 1-12 months and Monday=1 to
 * Sunday=7 weekdays. isFieldMatched accepts "*", a single integer, a comma list or a min-max
 * range.
 */
package com.mpaas.cdp.biz.misc;

import com.alipay.mobile.common.utils.StringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * <p>
 * 广告投放时间点配置规则：
 * 各字段以"@"分隔，依次为：分@时@日@月@周
 * 星号*表示匹配整个周期内的所有取值，
 * 逗号用于间隔取值列表的分隔符，
 * '-'用于表示取值的范围，
 * 比如在小时域，2-5表示2点、3点、4点和5点。
 * 多时间段可以配置多条规则，多条规则之间为"或"关系。
 * <p>
 * 比如, 需要在每周一、周二、周三投放广告：
 * *@*@*@*@1,2,3
 */
public class AdFrequencyCheckHelper {
    private final static String SPILT_CHAR = "@";

    /**
     * * 分钟,0-59
     * * 小时,0-23
     * * 每月的某一天,1-31
     * * 月份,1-12
     * * 一周的星期几,1-7（周一为1，周日为7）
     */
    private static final int[] FIELD_TYPE = new int[]{Calendar.MINUTE, Calendar.HOUR_OF_DAY, Calendar.DAY_OF_MONTH, Calendar.MONTH, Calendar.DAY_OF_WEEK};

    /**
     * 判断规则是否满足
     * @param rules 配置的广告位规则,多个规则的"或"逻辑,一条规则中的各个字段是"且"逻辑
     * @param currentTime 当前时间
     * @return 有一条规则满足时返回true
     */
    public static boolean isMatched(List<String> rules, long currentTime) {
        // A null or empty rule list, or a time of zero or below, never matches.
        if (rules == null || rules.size() == 0 || currentTime <= 0) {
            return false;
        }

        //初始化当前时间
        Calendar calendar = Calendar.getInstance();
        // The fields are read in the device's default time zone and locale, because the Calendar
        // comes from Calendar.getInstance().
        Date date = new Date(currentTime);
        calendar.setTime(date);


        boolean matched = false;
        //多条规则，逻辑或
        for (String rule : rules) {
            if (rule == null) continue;
            // A rule must split into exactly five parts, or it is skipped. String.split drops
            // trailing empty parts, so "*@*@*@*@" gives four parts and is ignored, and so is any
            // rule with an extra field.
            String[] split = rule.split(SPILT_CHAR);

            if (split == null || split.length != FIELD_TYPE.length) {
                continue;
            }

            int i = 0;
            //一个规则内多个字段需要同时满足，逻辑于
            for (i = 0; i < split.length; i++) {
                int fieldValue = getFieldValue(calendar, FIELD_TYPE[i]);
                if (isFieldMatched(split[i], fieldValue)) {
                    if (i == (split.length - 1)) {
                        //所有字段匹配成功
                        matched = true;
                    }
                } else {
                    break;
                }
            }

            if (matched) {
                //有一条规则满足条件则跳出循环
                break;
            }
        }
        return matched;
    }

    /**
     * 判断配置的规则字段和当前日历字段是否匹配
     * @param fieldStr
     * @param currentValue
     * @return
     */
    private static boolean isFieldMatched(String fieldStr, int currentValue) {
        if (StringUtils.isEmpty(fieldStr)) {
            return false;
        }
        if (currentValue < 0) return false;

        boolean result = false;

        // The branches are tried in order: "*", then a plain integer, then a comma list, then a
        // dash range. So "5" is an exact value, and "-5" parses as the integer -5, which can never
        // equal a field value.
        if (StringUtils.equals(fieldStr, "*")) {
            //任意
            result = true;
        } else if (isInteger(fieldStr)) {
            //数字
            result = Integer.parseInt(fieldStr) == currentValue;
        } else if (StringUtils.contains(fieldStr, ',')) {
            //逗号分割列表,2,3,4，取2,3,4 三个值
            //非数字的取值会被忽略
            String[] list = fieldStr.split(",");
            if (list == null || list.length == 0) {
                return false;
            }
            // Parts of the list that are not integers are skipped, so "1-3,5" matches only 5,
            // because "1-3" is not parsed as a range here.
            for (int i = 0; i < list.length; i++) {
                if(isInteger(list[i])) {
                    if (Integer.parseInt(list[i]) == currentValue) {
                        return true;
                    }
                }
            }
        } else if (StringUtils.contains(fieldStr, '-')) {
            //范围,3-7，表示取3到7的值
            //只能是数字
            String[] list = fieldStr.split("-");
            // Only a two-part split counts as a range. "3-7" accepts 3 to 7 inclusive, while
            // "3-7-9" or "3-" returns false. If min is greater than max, nothing matches.
            if (list == null || list.length != 2) {
                return false;
            }
            try {
            int min = Integer.parseInt(list[0]);
            int max = Integer.parseInt(list[1]);

            if (min == -1 || max == -1 ){
                throw new Exception();
            }

            if (currentValue >= min && currentValue <= max) {
                return true;
            }
            } catch (Exception e) {
                //范围字段内必须都是数字
                return false;
            }
            //如果数字范围错误，也返回失败
            return false;

        } else {
            //others
            return false;
        }
        return result;
    }

    private static boolean isInteger(String fieldStr) {
        try{
            Integer.parseInt(fieldStr);
        } catch(Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 获取日历相关字段的当前值
     * @param calendar
     * @param fieldType
     * @return
     */
    private static int getFieldValue(Calendar calendar, int fieldType) {
        //Calendar的月份从0开始，这里转换为1-12；星期转换为周一为1、周日为7
        if (fieldType == Calendar.DAY_OF_WEEK) {
            //一周的星期几,1-7
            int weekIndex = calendar.get(Calendar.DAY_OF_WEEK);
            // Calendar numbers Sunday as 1 and Monday as 2. Sunday is mapped to 7 and the other
            // days shift down by one, so Monday becomes 1 and Saturday becomes 6.
            if (weekIndex == Calendar.SUNDAY) {
                return 7;
            } else {
                return weekIndex - 1;
            }
        } else if (fieldType == Calendar.MONTH) {
            // Calendar months start at 0, so January becomes 1 and December 12.
            return calendar.get(Calendar.MONTH) + 1;
        } else {
            return calendar.get(fieldType);
        }
    }
}
