/*
 * Holds one picture advert as plain public fields: a main picture URL, a list of further picture
 * URLs, link type, slot, caption and link. toString prints every field.
 */
package teldemex.app.background.advert;

import java.util.List;

/*
 * @brief 图片广告
 */

public class PicAdvertItem{
    public String pic1Url;
    public List<String> allPic2Url;
    public int type;     //广告链接类型，1为网址，2为商品id
    public int location; //广告位，1为主页
    public String content;  //广告词
    public String url;  //广告链接

    @Override
    public String toString() {
        return "PicAdvertItem{" +
                "pic1Url='" + pic1Url + '\'' +
                ", allPic2Url=" + allPic2Url +
                ", type=" + type +
                ", location=" + location +
                ", content='" + content + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
