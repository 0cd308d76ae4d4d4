// Stand-in for the app's backend server: the in-memory data that StubServer's routes read and change.
// Plain public fields, so that tests in the same JVM can read and set them (e.g. staff.opened).
package com.elritia.hairdress.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ServerData {

    public static class Staff {
        public String id, username, password, realname, gender, portrait, profession, position;
        public String online = "1";                 // "1" online, "0" offline
        public String introduction = "";
        public final List<Img> introImgs = new ArrayList<>();
        public boolean opened;                      // order-taking opened (paid); no HTTP call sets it
        public boolean mayChangePwd;                // set by modifypass1, used up by changepwd
        public String alipayUsername = "", alipayRealname = "";
        public int depositType = 1, depositDate;    // 1 weekly (1 = Mon .. 7 = Sun), 2 monthly (day)
        public boolean depositFlag = true;
        public int referrals, each;
        public String referralUrl = "", referralTitle = "", referralDescription = "";
        public final Set<String> services = new LinkedHashSet<>();   // ids of shopServices
        public final List<Order> orders = new ArrayList<>();
        public final List<Evaluation> evaluations = new ArrayList<>(); // received from customers
        public final List<Notice> notices = new ArrayList<>();
        public final List<ChatMessage> messages = new ArrayList<>();
        public final List<LedgerRow> ledger = new ArrayList<>();
        public final List<Withdrawal> withdrawals = new ArrayList<>();
        public final List<Work> works = new ArrayList<>();
        public final List<Payment> payments = new ArrayList<>();     // open-order payments asked for
    }

    public static class Img {
        public String id, filepath;
        public Img(String id, String filepath) { this.id = id; this.filepath = filepath; }
    }

    public static class Service {
        public String id, name;
        public BigDecimal price;
        public Service(String id, String name, String price) { this.id = id; this.name = name; this.price = new BigDecimal(price); }
    }

    public static class Customer {
        public String uid, name, portrait, tel;
        public Customer(String uid, String name, String tel) { this.uid = uid; this.name = name; this.tel = tel; portrait = "/seed/portrait/c" + uid + ".png"; }
    }

    public static class Order {
        public String id, number;
        public Customer customer;
        public int state;                            // 10, 20, 30, 80, 90, 99
        public long appointTime, createdAt;          // unix seconds
        public final List<Service> items = new ArrayList<>();
        public BigDecimal amount, staffincome, diffPrice = money(0), rewardPrice = money(0), discountAmount = money(0);
        public String discount = "0.00";             // "0.00" none, else e.g. "8.5"
        public String score = "";                    // the stylist's rating of the customer
        public long scoredAt;
        public int reminders;                        // times orderstate option 2 reminded the customer
    }

    public static class Evaluation {
        public String id, orderNum, content, serverGrade, skillGrade;
        public Customer customer;
        public long createdAtMillis;
        public final List<String> pictures = new ArrayList<>();    // originals; thumbnails are abbr(path)
        public final List<Service> items = new ArrayList<>();
    }

    public static class Notice {
        public String id, infoId;                    // infoId: SystemNotice id (type 1) or customer uid (type 2)
        public int type, isread;                     // isread 1 = dot shown (not read yet), 0 = read
        public Notice(String id, int type, String infoId, int isread) { this.id = id; this.type = type; this.infoId = infoId; this.isread = isread; }
    }

    public static class SystemNotice {
        public String id, title, content;
        public long sendtime;
        public SystemNotice(String id, String title, String content, long sendtime) { this.id = id; this.title = title; this.content = content; this.sendtime = sendtime; }
    }

    public static class ChatMessage {
        public String uid, sendId, content;          // uid: the customer of the conversation
        public long cTime;
        public ChatMessage(String uid, String sendId, String content, long cTime) { this.uid = uid; this.sendId = sendId; this.content = content; this.cTime = cTime; }
    }

    public static class LedgerRow {
        public String id, detail;
        public long createdAt;
        public BigDecimal amount;                    // signed
        public int conduct, release;                 // conduct 10 order, 20 withdrawal (release = its id), 30 reward
        public LedgerRow(String id, long createdAt, BigDecimal amount, String detail, int conduct, int release) {
            this.id = id; this.createdAt = createdAt; this.amount = amount; this.detail = detail; this.conduct = conduct; this.release = release;
        }
    }

    public static class Withdrawal {
        public String id, username = "", realname = "";
        public int type, status;                     // type 10 WeChat, 20 Alipay; status 20 pending, 10 paid, 30 rejected
        public BigDecimal amount;
        public long createdAt, updatedAt;
    }

    public static class Work {
        public String id, name, cover;
        public Work(String id, String name, String cover) { this.id = id; this.name = name; this.cover = cover; }
    }

    public static class Hairstyle {
        public String id, name, cover;
        public final List<String> pictures = new ArrayList<>();
    }

    public static class Payment {
        public String id, type, tradeNo;             // type "wechat" / "alipay"
        public BigDecimal amount;
        public long createdAt;
        public boolean paid;                         // the stand-in never sets it
    }

    public static class SmsCode {
        public String phone, type, code;
        public SmsCode(String phone, String type, String code) { this.phone = phone; this.type = type; this.code = code; }
    }

    public final List<Staff> staffs = new ArrayList<>();
    public final Map<String, Staff> tokens = new HashMap<>();
    public final Map<String, SmsCode> smsCodes = new HashMap<>();   // phone -> last code sent to it
    public final Set<String> resetAllowed = new HashSet<>();        // phones verified by findpass
    public String shopName = "青禾美发沙龙", shopAddress = "人民路128号二楼";
    public final List<Service> shopServices = new ArrayList<>();
    public final List<Customer> customers = new ArrayList<>();
    public final List<SystemNotice> systemNotices = new ArrayList<>();
    public final List<Hairstyle> hairstyles = new ArrayList<>();
    public final Map<String, byte[]> images = new HashMap<>();      // uploaded images by path
    public BigDecimal openFee = money(199);
    public int seq = 1000;

    public String nextId() { return String.valueOf(++seq); }

    /** Wall-clock unix seconds (java.time: Robolectric fakes System.currentTimeMillis in instrumented classes). */
    public static long now() { return Instant.now().getEpochSecond(); }

    public static long dayStart(int plusDays) {
        return LocalDate.now().plusDays(plusDays).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    public static BigDecimal money(double v) { return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP); }

    public static String abbr(String path) { return path.replace(".png", "_s.png"); }

    public Staff staff(String username) {
        for (Staff s : staffs) if (s.username.equals(username)) return s;
        return null;
    }

    public Customer customer(String uid) {
        for (Customer c : customers) if (c.uid.equals(uid)) return c;
        return null;
    }

    public Service service(String id) {
        for (Service s : shopServices) if (s.id.equals(id)) return s;
        return null;
    }

    public static Order order(Staff s, String id) {
        for (Order o : s.orders) if (o.id.equals(id)) return o;
        return null;
    }

    public static BigDecimal balance(Staff s) {
        BigDecimal b = money(0);
        for (LedgerRow r : s.ledger) b = b.add(r.amount);
        return b;
    }

    private void credit(Staff s, Order o, long when) {
        s.ledger.add(new LedgerRow(nextId(), when, o.staffincome.add(o.diffPrice).add(o.rewardPrice), "订单收入 " + o.number, 10, 0));
    }

    public ServerData() {
        long now = now(), today = dayStart(0), tomorrow = dayStart(1);
        String[][] svc = {{"洗剪吹", "38"}, {"精剪", "58"}, {"烫发", "198"}, {"染发", "168"}, {"发质护理", "88"},
                {"头皮护理", "128"}, {"造型", "68"}, {"接发", "298"}, {"离子烫", "258"}, {"挑染", "188"},
                {"儿童剪发", "28"}, {"刘海修剪", "15"}, {"拉直", "218"}, {"头部按摩", "48"}};
        for (String[] v : svc) shopServices.add(new Service(nextId(), v[0], v[1]));
        String[] names = {"张伟", "王芳", "李娜", "刘洋", "陈静", "杨帆", "赵磊", "黄敏", "周杰", "吴婷", "徐强", "孙丽", "马超", "朱琳", "胡斌"};
        for (int i = 0; i < names.length; i++) customers.add(new Customer(String.valueOf(i + 1), names[i], String.format("139%08d", 10000 + i)));

        Staff s = new Staff();
        s.id = "8001"; s.username = "13800138000"; s.password = "123456";
        s.realname = "林晓"; s.gender = "2"; s.portrait = "/seed/portrait/staff.png";
        s.profession = "美发师"; s.position = "首席造型师";
        s.introduction = "从业八年，擅长短发造型与日系染发，注重与顾客沟通，打造适合每个人的发型。";
        s.introImgs.add(new Img(nextId(), "/seed/intro/1.png"));
        s.introImgs.add(new Img(nextId(), "/seed/intro/2.png"));
        s.alipayUsername = "13800138000"; s.alipayRealname = "林晓";
        s.depositDate = LocalDate.now().getDayOfWeek().getValue();
        s.referrals = 3; s.each = 50;
        s.referralUrl = "http://api.example/share?staff=8001";
        s.referralTitle = "加入沙龙，轻松接单";
        s.referralDescription = "推荐美发店入驻，每成功一家即可获得奖励";
        for (int i = 0; i < 5; i++) s.services.add(shopServices.get(i).id);
        staffs.add(s);

        // orders: 14 in 10 and 20 (today / tomorrow alternately), 12 in each later state
        int[][] plan = {{10, 14}, {20, 14}, {30, 12}, {80, 12}, {90, 12}, {99, 12}};
        int k = 0;
        List<Order> done = new ArrayList<>();
        for (int[] p : plan) {
            for (int i = 0; i < p[1]; i++, k++) {
                Order o = new Order();
                o.id = nextId();
                o.customer = customers.get(k % customers.size());
                o.state = p[0];
                if (o.state <= 20) {
                    o.appointTime = (i % 2 == 0 ? today : tomorrow) + 9 * 3600 + (i / 2) * 5400L;
                    o.createdAt = now - (i + 1) * 3600L;
                } else {
                    o.appointTime = today - (i + 1) * 86400L + 10 * 3600 + (k % 5) * 1800;
                    o.createdAt = o.appointTime - 2 * 86400;
                }
                o.number = String.format("%d%04d", o.createdAt, k);
                for (int j = 0; j <= k % 3; j++) o.items.add(shopServices.get((k + j * 5) % shopServices.size()));
                BigDecimal total = money(0);
                for (Service sv : o.items) total = total.add(sv.price);
                if (k % 4 == 0) {
                    o.discount = "8.5";
                    o.discountAmount = total.multiply(new BigDecimal("0.15")).setScale(2, RoundingMode.HALF_UP);
                }
                o.amount = total.subtract(o.discountAmount);
                o.staffincome = o.amount.multiply(new BigDecimal("0.6")).setScale(2, RoundingMode.HALF_UP);
                if (o.state >= 80 && o.state < 99) {
                    if (k % 3 == 0) o.diffPrice = money(20);
                    if (k % 5 == 0) o.rewardPrice = money(10);
                    credit(s, o, i == 0 ? now - 300 : o.appointTime + 7200);
                }
                if (o.state == 90) {
                    o.score = (k % 3 == 0 ? "4.5" : k % 3 == 1 ? "5.0" : "4.0");
                    o.scoredAt = o.appointTime + 3 * 3600;
                    done.add(o);
                }
                s.orders.add(o);
            }
        }

        // evaluations received, linked to finished orders
        String[] comments = {"剪得很满意，下次还来", "技术好，服务很耐心", "颜色染得很自然", "环境不错，造型师很专业", "等了一会儿，整体还行"};
        for (int i = 0; i < 13; i++) {
            Order o = done.get(i % done.size());
            Evaluation e = new Evaluation();
            e.id = nextId();
            e.orderNum = o.number;
            e.customer = o.customer;
            e.content = comments[i % comments.length];
            e.serverGrade = (i % 4 == 3 ? "3.5" : i % 2 == 0 ? "5.0" : "4.5");
            e.skillGrade = (i % 3 == 2 ? "4.0" : "5.0");
            e.createdAtMillis = (now - i * 86400L - 3600) * 1000;
            for (int j = 0; j < i % 4; j++) e.pictures.add("/seed/eval/" + e.id + "_" + j + ".png");
            e.items.addAll(o.items);
            s.evaluations.add(e);
        }

        // system notices and the stylist's notices (7 system, 7 chats)
        String[][] sys = {{"系统维护通知", "本周日凌晨2点至4点系统维护，期间暂停接单。"}, {"新功能上线", "作品管理支持批量删除，欢迎体验。"},
                {"平台活动", "本月完成30单可获额外奖励。"}, {"提现规则调整", "提现时间调整为每周固定一天，请留意钱包页面。"},
                {"服务规范提醒", "请按预约时间准时为顾客服务。"}, {"评价说明", "完成服务后请及时评价顾客。"}, {"欢迎加入", "欢迎入驻，完善个人资料可提高接单率。"}};
        for (int i = 0; i < sys.length; i++) {
            SystemNotice n = new SystemNotice(nextId(), sys[i][0], sys[i][1], now - i * 2 * 86400L - 600);
            systemNotices.add(n);
            s.notices.add(new Notice(nextId(), 1, n.id, i < 3 ? 1 : 0));
        }
        String[] lines = {"你好，我想预约明天下午", "可以的，几点方便？", "三点左右", "好的，给你约在三点", "需要带什么吗", "不用，直接来就行",
                "想染个栗棕色", "没问题，到店再看看发质", "价格大概多少", "染发168，护理另算", "好的谢谢", "不客气", "我可能晚十分钟", "没关系，路上注意安全"};
        for (int c = 0; c < 7; c++) {
            Customer cu = customers.get(c);
            int count = c == 0 ? lines.length : 2 + c % 2;
            long t0 = now - c * 86400L - count * 1800L - 1200;
            for (int j = 0; j < count; j++) s.messages.add(new ChatMessage(cu.uid, j % 2 == 0 ? cu.uid : s.id, lines[j], t0 + j * 1800L));
            s.notices.add(new Notice(nextId(), 2, cu.uid, c < 2 ? 1 : 0));
        }

        // rewards and withdrawals in the ledger
        s.ledger.add(new LedgerRow(nextId(), now - 4 * 86400, money(50), "推荐奖励", 30, 0));
        s.ledger.add(new LedgerRow(nextId(), now - 9 * 86400, money(50), "推荐奖励", 30, 0));
        int[][] wd = {{200, 20, 10, 6}, {100, 10, 20, 2}};
        for (int[] w : wd) {
            Withdrawal x = new Withdrawal();
            x.id = nextId(); x.amount = money(w[0]); x.type = w[1]; x.status = w[2];
            x.createdAt = now - w[3] * 86400L; x.updatedAt = x.status == 20 ? x.createdAt : x.createdAt + 86400;
            if (x.type == 20) { x.username = s.alipayUsername; x.realname = s.alipayRealname; }
            s.withdrawals.add(x);
            s.ledger.add(new LedgerRow(nextId(), x.createdAt, x.amount.negate(), "提现", 20, Integer.parseInt(x.id)));
        }

        String[] styles = {"法式慵懒卷", "日系短发", "韩式空气刘海", "渐变挑染", "锁骨发", "波波头", "羊毛卷", "八字刘海",
                "纹理烫", "公主切", "栗棕长直", "雾感灰棕", "复古油头", "层次碎发"};
        for (int i = 0; i < styles.length; i++) {
            Work w = new Work(nextId(), styles[(i + 3) % styles.length], "/seed/works/" + (i + 1) + ".png");
            if (i < 13) s.works.add(w);
            Hairstyle h = new Hairstyle();
            h.id = nextId(); h.name = styles[i]; h.cover = "/seed/hairstyle/" + h.id + ".png";
            for (int j = 1; j <= 3; j++) h.pictures.add("/seed/hairstyle/" + h.id + "_" + j + ".png");
            hairstyles.add(h);
        }
    }
}
