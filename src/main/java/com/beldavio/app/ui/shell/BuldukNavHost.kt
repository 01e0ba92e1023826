/*
 * Builds the app shell: a Scaffold whose bottom bar holds four tabs, over a NavHost that starts at
 * Chat and also hosts pushed screens for History, product detail, Compare and store redirect. On
 * each recomposition the highlighted tab is worked out from the current back stack entry. A tab
 * tap either pops back to that tab's root or switches tabs, saving and restoring each tab's stack.
 * Every ViewModel is built by a factory from the shared AppContainer's repositories. Most screen
 * callbacks go through NavController extensions that act only while the calling entry is RESUMED.
 * A non-null alertProductId opens that product's detail once the graph has an entry.
 */
package com.beldavio.app.ui.shell

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.isImeVisible
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.toRoute
import com.beldavio.app.AppContainer
import com.beldavio.app.data.api.ProductCard
import com.beldavio.app.ui.chat.ChatRoute
import com.beldavio.app.ui.chat.ChatViewModel
import com.beldavio.app.ui.compare.CompareRoute
import com.beldavio.app.ui.compare.CompareViewModel
import com.beldavio.app.ui.history.HistoryRoute
import com.beldavio.app.ui.history.HistoryViewModel
import com.beldavio.app.ui.product.ProductDetailRoute
import com.beldavio.app.ui.product.ProductDetailViewModel
import com.beldavio.app.ui.product.RedirectRoute
import com.beldavio.app.ui.profile.ProfileRoute
import com.beldavio.app.ui.profile.ProfileViewModel
import com.beldavio.app.ui.profile.SignInViewModel
import com.beldavio.app.ui.purchases.PurchasesRoute
import com.beldavio.app.ui.purchases.PurchasesViewModel
import com.beldavio.app.ui.saved.SavedRoute
import com.beldavio.app.ui.saved.SavedViewModel
import com.beldavio.app.ui.theme.BuldukTheme
import kotlinx.coroutines.flow.first

/** The app shell: the bottom bar over the navigation graph of all screens. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun BuldukNavHost(
    container: AppContainer,
    alertProductId: String? = null,
    onAlertOpened: () -> Unit = {},
) {
    val navController = rememberNavController()
    // Keyed on alertProductId, so the effect runs again for each new id, and a null id returns
    // without navigating.
    LaunchedEffect(alertProductId) {
        val id = alertProductId ?: return@LaunchedEffect
        // Suspends until the NavHost has produced its first back stack entry, so navigate is not
        // called before the graph is set.
        navController.currentBackStackEntryFlow.first()
        navController.openAlert(id)
        // Called only after the navigate call has been issued.
        onAlertOpened()
    }
    val current = navController.currentBackStackEntryAsState().value
    // History maps to the Chat tab, so the bar keeps Chat selected while History is open. Product,
    // Compare and Redirect map to null, and null hides the bar.
    val currentTab: Tab? = when {
        current?.destination?.hasRoute<ChatDest>() == true || current?.destination?.hasRoute<HistoryDest>() == true ->
            Tab.CHAT
        current?.destination?.hasRoute<SavedDest>() == true -> Tab.SAVED
        current?.destination?.hasRoute<PurchasesDest>() == true -> Tab.PURCHASES
        current?.destination?.hasRoute<ProfileDest>() == true -> Tab.PROFILE
        else -> null
    }
    // A local function, so it closes over the currentTab computed in this recomposition.
    fun selectTab(tab: Tab) {
        if (tab == currentTab) {
            // Re-tapping the selected tab pops back to that tab's root and keeps the root, since
            // inclusive is false. For example, Chat then History returns to Chat. saveState false
            // discards the popped entries.
            navController.popBackStack(tab.destination(), inclusive = false, saveState = false)
        } else {
            navController.navigate(tab.destination()) {
                // Pops everything above the start destination (Chat) and saves that stack, so
                // returning to a tab with restoreState brings its earlier entries back.
                popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                // Prevents a second copy of the destination when it is already on top.
                launchSingleTop = true
                restoreState = true
            }
        }
    }

    Scaffold(
        bottomBar = {
            // Hide the bar whenever the keyboard is up.
            if (currentTab != null && !WindowInsets.isImeVisible) {
                BuldukBottomBar(selected = currentTab, onSelect = ::selectTab)
            }
        },
        containerColor = BuldukTheme.colors.canvas,
        // The content gets no window insets of its own.
        contentWindowInsets = WindowInsets(0),
    ) { paddingValues ->
        NavHost(
            navController = navController,
            startDestination = ChatDest,
            modifier = Modifier.padding(paddingValues),
        ) {
            // Chat's ViewModel is scoped to Chat's own entry, which lets History reach the same
            // instance through that entry.
            composable<ChatDest> { entry ->
                val chatViewModel = chatViewModel(entry, container)
                ChatRoute(
                    viewModel = chatViewModel,
                    suggestions = container.suggestionsRepository,
                    onOpenProduct = { navController.openProduct(entry, it) },
                    onBuy = { navController.openRedirect(entry, it) },
                    onOpenHistory = { navController.openHistory(entry) },
                    onOpenCompare = { navController.openCompare(entry) },
                )
            }
            composable<HistoryDest> { entry ->
                // Share Chat's ViewModel (scoped to the graph's Chat back stack
                // entry): opening a past conversation must switch Chat's own
                // state to it. History itself is only ever entered from Chat, so that
                // entry is always live here.
                val chatEntry = remember(entry) { navController.getBackStackEntry<ChatDest>() }
                // Same owner and same ViewModel class, so this returns the instance Chat's
                // composable already created, not a new one.
                val chatViewModel = chatViewModel(chatEntry, container)
                // With no owner given, this ViewModel is scoped to the History entry and cleared
                // when History is popped.
                val viewModel: HistoryViewModel = viewModel(
                    factory = viewModelFactory {
                        initializer {
                            // Deletions run in container.mainScope and are reported to Chat's
                            // ViewModel through onDeleted.
                            HistoryViewModel(
                                history = container.historyRepository,
                                deleteScope = container.mainScope,
                                onDeleted = chatViewModel::onDeleted,
                            )
                        }
                    },
                )
                HistoryRoute(
                    viewModel = viewModel,
                    onBack = { navController.leave(entry) },
                    onOpen = { conversation ->
                        navController.pickConversation(entry) {
                            // Runs inside pickConversation before its pop, so Chat's state has
                            // already switched when Chat is shown again.
                            chatViewModel.open(conversation.id, conversation.title)
                        }
                    },
                )
            }
            // A Saved-tab root, so it sits directly above Chat after the popUpTo in selectTab.
            composable<SavedDest> { entry ->
                val viewModel: SavedViewModel = viewModel(
                    factory = viewModelFactory {
                        initializer { SavedViewModel(container.productRepository) }
                    },
                )
                // Tab switches from inside a screen reuse selectTab, guarded by this entry being
                // resumed like the other handlers.
                SavedRoute(
                    viewModel = viewModel,
                    onOpen = { navController.openProduct(entry, it) },
                    onFindProducts = { entry.ifResumed { selectTab(Tab.CHAT) } },
                    onCompare = { navController.openCompare(entry) },
                )
            }
            // Same pattern as Saved: a ViewModel scoped to this entry and built from one
            // repository.
            composable<PurchasesDest> { entry ->
                val viewModel: PurchasesViewModel = viewModel(
                    factory = viewModelFactory {
                        initializer { PurchasesViewModel(container.purchasesRepository) }
                    },
                )
                PurchasesRoute(
                    viewModel = viewModel,
                    onStartChat = { entry.ifResumed { selectTab(Tab.CHAT) } },
                )
            }
            // Profile holds two ViewModels on the same entry, and both are built from the same
            // accountRepository.
            composable<ProfileDest> { entry ->
                val viewModel: ProfileViewModel = viewModel(
                    factory = viewModelFactory {
                        initializer { ProfileViewModel(container.accountRepository) }
                    },
                )
                val signInViewModel: SignInViewModel = viewModel(
                    factory = viewModelFactory {
                        initializer { SignInViewModel(container.accountRepository) }
                    },
                )
                ProfileRoute(
                    viewModel = viewModel,
                    signIn = signInViewModel,
                    notifications = container.notificationPrompt,
                )
            }
            composable<ProductDest> { entry ->
                val args: ProductDest = entry.toRoute()
                val viewModel: ProductDetailViewModel = viewModel(
                    factory = viewModelFactory {
                        initializer {
                            // The initializer runs only when this entry has no
                            // ProductDetailViewModel yet, so productId is read once per entry.
                            ProductDetailViewModel(args.productId, container.productRepository)
                        }
                    },
                )
                ProductDetailRoute(
                    viewModel = viewModel,
                    onBack = { navController.leave(entry) },
                    onBuy = { navController.openRedirect(entry, it) },
                )
            }
            // Compare takes no route arguments, and its ViewModel reads from productRepository.
            composable<CompareDest> { entry ->
                val viewModel: CompareViewModel = viewModel(
                    factory = viewModelFactory {
                        initializer { CompareViewModel(container.productRepository) }
                    },
                )
                CompareRoute(
                    viewModel = viewModel,
                    onBack = { navController.leave(entry) },
                    onOpenProduct = { navController.openProduct(entry, it) },
                    onBuy = { navController.openRedirect(entry, it) },
                )
            }
            composable<RedirectDest> { entry ->
                val args: RedirectDest = entry.toRoute()
                // store and url come straight from the route arguments built in openRedirect.
                RedirectRoute(
                    store = args.store,
                    url = args.url,
                    onDone = { navController.leaveRedirect() },
                )
            }
        }
    }
}

/** Chat's ViewModel, scoped to [owner]'s ViewModel store. */
@Composable
private fun chatViewModel(owner: ViewModelStoreOwner, container: AppContainer): ChatViewModel =
    viewModel(
        viewModelStoreOwner = owner,
        factory = viewModelFactory {
            // Used by both Chat and History, so whichever runs first with a given owner creates
            // the instance.
            initializer {
                ChatViewModel(container.chatRepository, container.productRepository, container.historyRepository)
            }
        },
    )

/**
 * Returns Any because the route objects are passed to navigate and popBackStack untyped. Each tab
 * maps to its root route.
 */
private fun Tab.destination(): Any = when (this) {
    Tab.CHAT -> ChatDest
    Tab.SAVED -> SavedDest
    Tab.PURCHASES -> PurchasesDest
    Tab.PROFILE -> ProfileDest
}

/**
 * Runs [action] only while this entry's screen is RESUMED -- the guard behind
 * the navigation handlers below, so taps on a screen already being left are ignored.
 */
private fun NavBackStackEntry.ifResumed(action: () -> Unit) {
    // Any state below RESUMED, such as STARTED or CREATED, drops the action silently.
    if (lifecycle.currentState == Lifecycle.State.RESUMED) action()
}

/** Shared product-card navigation; [from] is the tapped screen's own entry -- see [ifResumed]. */
fun NavController.openProduct(from: NavBackStackEntry, card: ProductCard) {
    // Only the card id goes into the route, and the detail screen loads the rest through its
    // ViewModel.
    from.ifResumed { navigate(ProductDest(card.id)) }
}

/** Opens the product an alert points at. */
fun NavController.openAlert(productId: String) {
    // Has no ifResumed guard, since it is called from the alert effect rather than from a screen.
    navigate(ProductDest(productId))
}

/** A buy tap opens the redirect screen for the card's store; cards without a buy URL do nothing. */
fun NavController.openRedirect(from: NavBackStackEntry, card: ProductCard) {
    from.ifResumed {
        // A null buyUrl skips navigation entirely, and a null store becomes an empty string
        // through orEmpty.
        card.buyUrl?.let { navigate(RedirectDest(store = card.store.orEmpty(), url = it)) }
    }
}

fun NavController.openCompare(from: NavBackStackEntry) {
    // CompareDest is an argument-free route, so each call pushes a new Compare entry on top.
    from.ifResumed { navigate(CompareDest) }
}

/** Back from a pushed screen; [from] is the screen's own entry -- see [ifResumed]. */
fun NavController.leave(from: NavBackStackEntry) {
    // Pops whatever entry is on top, which is this screen's entry because the guard passed.
    from.ifResumed { popBackStack() }
}

/** Opens History from Chat -- see [ifResumed]. */
fun NavController.openHistory(from: NavBackStackEntry) {
    // Only Chat calls this, which is what lets HistoryDest later find a Chat entry below it.
    from.ifResumed { navigate(HistoryDest) }
}

/**
 * Opening a past conversation means Chat itself switching to it (not pushing a
 * second Chat), then returning to it -- History is entered only from Chat, so
 * popping History is what leads back to Chat showing the opened
 * conversation. See [ifResumed].
 */
fun NavController.pickConversation(from: NavBackStackEntry, open: () -> Unit) {
    from.ifResumed {
        open()
        // Removes the top entry, which is History while it is resumed.
        popBackStack()
    }
}

/** Pops the redirect screen off the back stack. */
fun NavController.leaveRedirect() {
    // Pops the newest RedirectDest entry and everything above it. If none is on the stack, nothing
    // is popped and the returned false is ignored.
    popBackStack<RedirectDest>(inclusive = true)
}
