/*
 * Root Compose UI of the wallet app, drawn entirely from one UiState snapshot, with every user
 * intent sent back through WalletActions. WalletApp picks one of four things to show: a loading
 * spinner, the login screen, nothing while the profile is missing, or the main Scaffold. The
 * Scaffold has a header for switching system and identity, bottom tabs, the page named by
 * state.page, and stacked overlay dialogs. Sounds, the toast timer and the page-enter animation
 * are side effects keyed on state fields, so they fire only when those fields change. PageScaffold
 * and PageColumn give pages a shared scrollable, width-capped layout with a title.
 */
package net.ralrerex.wallet.android.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import net.ralrerex.wallet.AndroidRelease
import net.ralrerex.wallet.Ident
import net.ralrerex.wallet.Nav
import net.ralrerex.wallet.Success
import net.ralrerex.wallet.Sys
import net.ralrerex.wallet.Updater
import net.ralrerex.wallet.android.UiState
import net.ralrerex.wallet.android.WalletActions

/** 根导航：登录 / 顶栏(业务+身份) / 底部Tab / 当前页 / 叠加层。 */
@Composable
fun WalletApp(state: UiState, actions: WalletActions, onLogin: () -> Unit) {
    val p = LocalPalette.current
    // Composed before the loading and login checks, so an available update shows its dialog even
    // on the spinner or login screen.
    state.update?.let { rel ->
        UpdateDialog(rel, state.updateProgress, actions::dismissUpdate, actions::startUpdate)
    }

    // Returning early drops everything below from composition, including the sound effects and the
    // toast, until loading ends.
    if (state.loading) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = p.gold)
        }
        return
    }
    if (!state.loggedIn) { LoginScreen(onLogin); return }
    // Logged in but the profile is not loaded yet: only the update dialog, if any, is shown.
    if (state.me == null) return

    // The bottom tabs depend on the current system and identity, so switching either in the header
    // can change the tab set.
    val bottom = Nav.bottomFor(state.sys, state.ident)
    val cur = state.page

    // 声效：初始化音池、导航切换、操作结果(成功/失败)按语义各配一种提示音。
    val ctx = LocalContext.current
    // Keyed on Unit, so it runs once per entry into this part of the composition. After a trip
    // through the loading or login branch, these effects leave composition and run again on
    // return.
    LaunchedEffect(Unit) { Sound.init(ctx) }
    // Runs on the first composition as well as on every page change, so entering the main UI also
    // plays the navigation sound.
    LaunchedEffect(cur) { Sound.play(Sfx.NAV) }
    // Keyed on the success object, so each new result plays once and null plays nothing. Titles
    // containing receive, top-up or credited wording get the money sound; others get the generic
    // success sound.
    LaunchedEffect(state.success) { state.success?.let { Sound.play(if (Regex("收|充值|到账").containsMatchIn(it.title)) Sfx.MONEY else Sfx.SUCCESS) } }
    // The toast is cleared to empty after 2.6 s, which changes the key again. Repeating the same
    // text while it is still shown does not replay the sound. Text matching failure-style words
    // plays the error sound, otherwise the notify sound.
    LaunchedEffect(state.toast) { if (state.toast.isNotEmpty()) Sound.play(if (Regex("失败|错误|不正确|不足|无法|请先|已被|超时|拒绝").containsMatchIn(state.toast)) Sfx.ERROR else Sfx.NOTIFY) }

    // Only horizontal insets are given to the content because AppHeader pads the top itself and
    // the NavigationBar takes the bottom inset.
    Scaffold(
        topBar = { AppHeader(state = state, actions = actions) },
        bottomBar = {
            NavigationBar(
                containerColor = MaterialTheme.colorScheme.background, tonalElevation = 0.dp,
                windowInsets = WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom + WindowInsetsSides.Horizontal),
            ) { WalletNavBarContent(bottom, cur, actions, p) }
        },
        containerColor = MaterialTheme.colorScheme.background,
        contentWindowInsets = WindowInsets.safeDrawing.only(WindowInsetsSides.Horizontal),
    ) { pad ->
        // 进入动画：切页时淡入 + 13dp 上移.
        val reduced = rememberReducedMotion()
        // Remembered per page key, so each page change creates a fresh Animatable at 0, or at 1
        // when reduced motion is on so the page appears fully in place.
        val enter = remember(cur) { Animatable(if (reduced) 1f else 0f) }
        LaunchedEffect(cur) { enterAnimation(reduced, enter) }
        // Reading enter.value inside graphicsLayer updates only the draw layer. The offset is (1 −
        // value) × 13dp: 13dp down at 0, 6.5dp at 0.5, none at 1.
        Box(Modifier.padding(pad).fillMaxSize().graphicsLayer { alpha = enter.value; translationY = (1f - enter.value) * 13.dp.toPx() }, contentAlignment = Alignment.TopStart) {
            // Routes by page key string. "settle"/"recon" and "home"/"shop" share screens, "apps"
            // depends on the current system, and any unknown key falls to a Placeholder that shows
            // the key.
            when (cur) {
                "scan" -> ScanScreen(state, actions)
                "over" -> AdminOverviewScreen(state, actions)
                "withdraw" -> WithdrawScreen(state, actions)
                "settle", "recon" -> ReconScreen(state, actions)
                "transfer" -> TransferScreen(state, actions)
                "bills" -> BillsScreen(state, actions)
                "topup" -> TopupScreen(state, actions)
                "receive" -> ReceiveScreen(state, actions)
                "mine" -> MineScreen(state, actions)
                "home", "shop" -> HomeScreen(state, actions)
                "flow" -> AdminFlowScreen(state, actions)
                "acct" -> AdminAccountsScreen(state, actions)
                "apps" -> if (state.sys == Sys.ADMIN) AdminAppsScreen(state, actions) else OpenAppsScreen(state, actions)
                "docs" -> ApiDocsScreen()
                "sandbox" -> SandboxHintScreen()
                "acfg" -> AdminConfigScreen(state, actions)
                "alog" -> AdminApiLogScreen(state, actions)
                "awd" -> AdminWithdrawScreen(state, actions)
                "audit" -> AdminAuditScreen(state, actions)
                else -> Placeholder(cur)
            }
            // Overlays come after the page in the same Box, so they draw over it in this order,
            // with the success dialog last.
            NoticeCenter(state, actions)
            TxDetailDialog(state, actions)   // 交易详情
            state.pay?.let { PayDialog(it, state, actions) }   // 支付 modal
            state.success?.let { SuccessDialog(it, DismissSuccessAction(actions)) }
        }
    }

    // 底部轻提示：居底、非阻断、约 2.6 秒后自动收起.
    state.toast.takeIf { it.isNotEmpty() }?.let { msg ->
        LaunchedEffect(msg) { delay(2600); actions.clearToast() }
        // The effect above is keyed on the message text, so a new message restarts the 2600 ms
        // timer. This box sits outside the Scaffold, drawing over it, lifted 96dp above the bottom
        // inset to clear the navigation bar.
        Box(Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom)).padding(bottom = 96.dp), contentAlignment = Alignment.BottomCenter) {
            Box(
                Modifier.background(MaterialTheme.colorScheme.onBackground, CircleShape)
                    .padding(horizontal = 26.dp, vertical = 11.dp),
            ) {
                // Colours are inverted against the theme, background-coloured text on an
                // onBackground pill, so the toast contrasts with any page.
                Text(msg, color = MaterialTheme.colorScheme.background, fontSize = 13.sp)
            }
        }
    }
}

/**
 * Two-row header that draws nothing until the profile exists. The first row has the title, the
 * notice button with an unread badge, and an avatar showing the first character of the name. The
 * second row scrolls sideways and holds the system switch plus, only in the wallet system, the
 * consumer/merchant switch.
 */
@Composable
private fun AppHeader(state: UiState, actions: WalletActions) {
    val p = LocalPalette.current
    val me = state.me ?: return
    Column(
        Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.background)
            .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Top + WindowInsetsSides.Horizontal)),
    ) {
        Row(Modifier.fillMaxWidth().padding(horizontal = Space.m, vertical = Space.s), verticalAlignment = Alignment.CenterVertically) {
            Text("金牛钱包", fontSize = 15.sp, fontWeight = FontWeight.Light, letterSpacing = 4.sp)
            Spacer(Modifier.weight(1f))
            // 站内信入口：28dp 圆形点击区，带未读数字徽标。
            Box(
                Modifier.size(28.dp).clip(CircleShape).clickable { actions.openNotices() },
                contentAlignment = Alignment.Center,
            ) {
                // The icon turns gold when there are unread notices, muted otherwise.
                NavIcon("M18 8.5a6 6 0 1 0-12 0c0 6-2.5 7.5-2.5 7.5h17S18 14.5 18 8.5 M10 19.5a2.2 2.2 0 0 0 4 0", if (me.unread > 0) p.gold else p.mute, 20.dp)
                // The badge appears only for a positive count and caps at "99+", so 150 shows
                // "99+" and 7 shows "7".
                if (me.unread > 0) {
                    Box(
                        Modifier.align(Alignment.TopEnd).defaultMinSize(15.dp, 15.dp)
                            .background(p.warn, CircleShape).padding(horizontal = 4.dp),
                        contentAlignment = Alignment.Center,
                    ) { Text(if (me.unread > 99) "99+" else me.unread.toString(), color = Color.White, fontSize = 9.sp, textAlign = TextAlign.Center, lineHeight = 9.sp, maxLines = 1) }
                }
            }
            Spacer(Modifier.width(Space.m))
            // 头像
            Box(
                Modifier.size(32.dp).border(1.dp, p.gold, CircleShape),
                contentAlignment = Alignment.Center,
            ) { Text(me.name.take(1), color = p.gold, fontSize = 13.sp) }
        }

        // 系统 / 身份切换(横向可滚)
        Row(
            Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = Space.m).padding(bottom = Space.s),
            verticalAlignment = Alignment.Top,
        ) {
            // The admin system tab is offered only to admins; everyone gets wallet and pay.
            val sysTabs = buildList {
                add(Sys.WALLET.key to Sys.WALLET.zh)
                add(Sys.PAY.key to Sys.PAY.zh)
                if (me.isAdmin) add(Sys.ADMIN.key to Sys.ADMIN.zh)
            }
            SegmentedRow(sysTabs, state.sys.key) { actions.switchSys(Sys.of(it)) }
            // Identity applies only to the wallet system, so its switch is hidden elsewhere.
            if (state.sys == Sys.WALLET) {
                Spacer(Modifier.width(Space.s))
                SegmentedRow(
                    listOf(Ident.CONSUMER.key to Ident.CONSUMER.zh, Ident.MERCHANT.key to Ident.MERCHANT.zh),
                    state.ident.key,
                ) { actions.switchIdent(Ident.of(it)) }
            }
        }
        HorizontalDivider(color = p.line2)
    }
}

/**
 * Pill-shaped segmented control. The item whose key equals activeKey is filled gold; if none
 * matches, nothing is highlighted. Tapping any item, the active one included, calls onPick with
 * that item's key.
 */
@Composable
private fun SegmentedRow(items: List<Pair<String, String>>, activeKey: String, onPick: (String) -> Unit) {
    val p = LocalPalette.current
    Row(
        Modifier.clip(CircleShape).border(1.dp, p.line, CircleShape),
        verticalAlignment = Alignment.Top,
    ) {
        items.forEach { (key, label) ->
            val on = key == activeKey
            Box(
                Modifier.background(if (on) p.gold else Color.Transparent)
                    .clickable { onPick(key) }
                    .padding(horizontal = 13.dp, vertical = 6.dp),
            ) { Text(label, color = if (on) MaterialTheme.colorScheme.background else p.gray, fontSize = 12.sp, letterSpacing = 1.sp) }
        }
    }
}

/**
 * Logged-out screen; its only action is onLogin, and all the text is fixed.
 */
@Composable
private fun LoginScreen(onLogin: () -> Unit) {
    val p = LocalPalette.current
    // 整页包一层 verticalScroll,窄屏/大字体下内容整体可滚,不截断.
    Column(
        Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.safeDrawing)
            .verticalScroll(rememberScrollState()).padding(Space.xl),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("金牛钱包", color = p.gold, fontSize = 34.sp, fontWeight = FontWeight.ExtraLight, letterSpacing = 10.sp)
        Spacer(Modifier.height(Space.m))
        Text("TAURUS WALLET · φ 1.618", color = p.mute, fontSize = 12.sp, letterSpacing = 3.sp)
        Spacer(Modifier.height(Space.xxl))
        Text(
            "收款 · 付款 · 转账 · 结算 · 记账 · 审计\n金融级合规 · 全链路日志留痕 · 两步认证",
            color = p.gray, fontSize = 13.sp, textAlign = TextAlign.Center, lineHeight = 26.sp,
        )
        Spacer(Modifier.height(Space.xxl))
        GoldButton("金牛ID授权登录", modifier = Modifier.fillMaxWidth(), onClick = onLogin)
        Spacer(Modifier.height(Space.l))
        Text("本钱包仅允许使用金牛ID登录授权,不开放任何形式的注册。",
            color = p.mute, fontSize = 12.sp, textAlign = TextAlign.Center, lineHeight = 21.sp)
    }
}

/**
 * Modal update prompt. Its behaviour is driven entirely by the progress value passed in from
 * state.
 */
@Composable
private fun UpdateDialog(rel: AndroidRelease, progress: Int, onDismiss: () -> Unit, onConfirm: () -> Unit) {
    val p = LocalPalette.current
    // Any value from 0 to 100 means a download is running, and anything else, such as −1, means
    // idle. While downloading, outside taps are ignored, confirm is disabled, the later button is
    // hidden and the bar shows progress / 100, e.g. 45 → 0.45.
    val downloading = progress in 0..100
    AlertDialog(
        onDismissRequest = { if (!downloading) onDismiss() },
        confirmButton = {
            TextButton(onConfirm, enabled = !downloading) { UpdateDialogDownloadLabel(downloading, p) }
        },
        dismissButton = {
            if (!downloading) TextButton(onDismiss) { UpdateDialogLaterLabel(p) }
        },
        title = { Text("发现新版本 ${rel.version}", fontSize = 17.sp, letterSpacing = 2.sp) },
        text = {
            Column {
                Text(
                    "安装包 ${Updater.sizeText(rel.sizeBytes)}。下载后将校验完整性(SHA-256),校验不通过不会安装。",
                    color = p.gray, fontSize = 13.sp, lineHeight = 22.sp,
                )
                if (downloading) {
                    Spacer(Modifier.height(Space.m))
                    LinearProgressIndicator(progress = { progress / 100f }, modifier = Modifier.fillMaxWidth(), color = p.gold)
                    Text("$progress%", color = p.mute, fontSize = 12.sp, modifier = Modifier.padding(top = 6.dp))
                }
            }
        },
        shape = RoundedCornerShape(Radius.card), containerColor = MaterialTheme.colorScheme.background,
    )
}

/** 操作成功浮层。 */
@Composable
fun SuccessDialog(s: Success, onClose: () -> Unit) {
    val p = LocalPalette.current
    // Tapping outside and the done button both call onClose. Each detail line needs at least two
    // entries; shorter lines are skipped and entries past the second are ignored.
    AlertDialog(
        onDismissRequest = onClose,
        confirmButton = { GoldButton("完成", modifier = Modifier.fillMaxWidth(), onClick = onClose) },
        title = {
            Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(s.title, fontSize = 17.sp, letterSpacing = 2.sp)
                Spacer(Modifier.height(Space.s))
                Text(s.amt, color = p.gold, fontSize = 30.sp, fontWeight = FontWeight.ExtraLight)
            }
        },
        text = {
            Column { s.lines.forEach { if (it.size >= 2) KeyVal(it[0], it[1]) } }
        },
        shape = RoundedCornerShape(Radius.card), containerColor = MaterialTheme.colorScheme.background,
    )
}

@Composable
fun Placeholder(label: String) {
    // Shown for page keys with no screen, labelled with the raw key.
    val p = LocalPalette.current
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text("$label · 建设中", color = p.mute, letterSpacing = 3.sp)
    }
}

/** 子页骨架:统一标题加细分割线。各业务页填充 content。 */
@Composable
fun PageScaffold(title: String, subtitle: String = "", content: @Composable ColumnScope.() -> Unit) {
    val p = LocalPalette.current
    // Children inherit PageColumn's scroll, width cap and Space.m gaps. The gaps separate the
    // title row, the 55dp gold rule and each content child, and the trailing xl spacer keeps the
    // last item off the bottom edge.
    PageColumn {
        Row(verticalAlignment = Alignment.Bottom) {
            Text(title, fontSize = 21.sp, fontWeight = FontWeight.Light, letterSpacing = 3.sp)
            // An empty subtitle drops both the text and its spacer, so the title sits alone.
            if (subtitle.isNotEmpty()) {
                Spacer(Modifier.width(Space.s))
                Text(subtitle, color = p.mute, fontSize = 12.sp)
            }
        }
        Box(Modifier.width(55.dp).height(1.dp).background(p.gold))
        content()
        Spacer(Modifier.height(Space.xl))
    }
}

/** 纵向可滚 + 居中限宽的页面列。 */
@Composable
fun PageColumn(content: @Composable ColumnScope.() -> Unit) {
    // Modifier order matters. The width cap comes before verticalScroll, so the scroll area is at
    // most ContentMaxWidth wide and centred by the outer Box. Padding comes after it, so the
    // padding scrolls with the content instead of staying fixed.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
        Column(
            Modifier.fillMaxHeight().widthIn(max = ContentMaxWidth)
                .verticalScroll(rememberScrollState()).padding(Space.l),
            verticalArrangement = Arrangement.spacedBy(Space.m),
        ) { content() }
    }
}
