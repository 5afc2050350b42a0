package com.rendalor.recipes

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.navigation.NavBackStackEntry

/** Кэшированные composable-лямбды экранов навигации MainActivity. */
internal object `ComposableSingletons$MainActivityKt` {
    /**
     * Each field holds one navigation destination's content as a ComposableLambda. It is created
     * once, when this object is first accessed, so every composition reuses the same instance
     * instead of allocating a new lambda. The type matches a navigation destination's content: an
     * AnimatedContentScope receiver and the NavBackStackEntry, then the Composer and Int change
     * flags that every composable function takes.
     */
    internal val lambda_1: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> = composableLambdaInstance(
        1156995102,
        false,
        `ComposableSingletons$MainActivityKt$1`.INSTANCE
    ) as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>
    /**
     * The block class suffix does not follow the field number. lambda_2 takes $12 and lambda_10
     * takes $2, so pair a field with its block by class name, never by position.
     */
    internal val lambda_2: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> = composableLambdaInstance(
        -1936116523,
        false,
        `ComposableSingletons$MainActivityKt$12`.INSTANCE
    ) as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>
    /**
     * lambda_3 through lambda_9 take $23 and then $30 to $35. These classes are therefore out of
     * reach of the run that starts at lambda_10.
     */
    internal val lambda_3: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> = composableLambdaInstance(
        -1358920810,
        false,
        `ComposableSingletons$MainActivityKt$23`.INSTANCE
    ) as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>
    internal val lambda_4: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> = composableLambdaInstance(
        -781725097,
        false,
        `ComposableSingletons$MainActivityKt$30`.INSTANCE
    ) as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>
    internal val lambda_5: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> = composableLambdaInstance(
        -204529384,
        false,
        `ComposableSingletons$MainActivityKt$31`.INSTANCE
    ) as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>
    internal val lambda_6: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> = composableLambdaInstance(
        372666329,
        false,
        `ComposableSingletons$MainActivityKt$32`.INSTANCE
    ) as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>
    internal val lambda_7: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> = composableLambdaInstance(
        949862042,
        false,
        `ComposableSingletons$MainActivityKt$33`.INSTANCE
    ) as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>
    internal val lambda_8: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> = composableLambdaInstance(
        1527057755,
        false,
        `ComposableSingletons$MainActivityKt$34`.INSTANCE
    ) as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>
    internal val lambda_9: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> = composableLambdaInstance(
        2104253468,
        false,
        `ComposableSingletons$MainActivityKt$35`.INSTANCE
    ) as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>
    /**
     * From here the suffixes climb from $2 to $11 and skip $12, which lambda_2 already uses.
     * Together the 35 fields use each block class from $1 to $35 exactly once, so a duplicate or a
     * gap means a destination is shown twice or never.
     */
    internal val lambda_10: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> = composableLambdaInstance(
        -1613518115,
        false,
        `ComposableSingletons$MainActivityKt$2`.INSTANCE
    ) as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>
    internal val lambda_11: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> = composableLambdaInstance(
        2106598345,
        false,
        `ComposableSingletons$MainActivityKt$3`.INSTANCE
    ) as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>
    internal val lambda_12: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> = composableLambdaInstance(
        -1611173238,
        false,
        `ComposableSingletons$MainActivityKt$4`.INSTANCE
    ) as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>
    internal val lambda_13: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> = composableLambdaInstance(
        -1033977525,
        false,
        `ComposableSingletons$MainActivityKt$5`.INSTANCE
    ) as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>
    internal val lambda_14: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> = composableLambdaInstance(
        -456781812,
        false,
        `ComposableSingletons$MainActivityKt$6`.INSTANCE
    ) as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>
    internal val lambda_15: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> = composableLambdaInstance(
        120413901,
        false,
        `ComposableSingletons$MainActivityKt$7`.INSTANCE
    ) as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>
    internal val lambda_16: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> = composableLambdaInstance(
        697609614,
        false,
        `ComposableSingletons$MainActivityKt$8`.INSTANCE
    ) as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>
    internal val lambda_17: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> = composableLambdaInstance(
        1274805327,
        false,
        `ComposableSingletons$MainActivityKt$9`.INSTANCE
    ) as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>
    internal val lambda_18: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> = composableLambdaInstance(
        1852001040,
        false,
        `ComposableSingletons$MainActivityKt$10`.INSTANCE
    ) as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>
    internal val lambda_19: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> = composableLambdaInstance(
        -1865770543,
        false,
        `ComposableSingletons$MainActivityKt$11`.INSTANCE
    ) as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>
    /**
     * $13 follows $11 here because $12 belongs to lambda_2.
     */
    internal val lambda_20: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> = composableLambdaInstance(
        -1288574830,
        false,
        `ComposableSingletons$MainActivityKt$13`.INSTANCE
    ) as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>
    internal val lambda_21: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> = composableLambdaInstance(
        -1475171032,
        false,
        `ComposableSingletons$MainActivityKt$14`.INSTANCE
    ) as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>
    internal val lambda_22: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> = composableLambdaInstance(
        -897975319,
        false,
        `ComposableSingletons$MainActivityKt$15`.INSTANCE
    ) as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>
    internal val lambda_23: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> = composableLambdaInstance(
        -320779606,
        false,
        `ComposableSingletons$MainActivityKt$16`.INSTANCE
    ) as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>
    internal val lambda_24: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> = composableLambdaInstance(
        256416107,
        false,
        `ComposableSingletons$MainActivityKt$17`.INSTANCE
    ) as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>
    internal val lambda_25: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> = composableLambdaInstance(
        833611820,
        false,
        `ComposableSingletons$MainActivityKt$18`.INSTANCE
    ) as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>
    internal val lambda_26: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> = composableLambdaInstance(
        1410807533,
        false,
        `ComposableSingletons$MainActivityKt$19`.INSTANCE
    ) as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>
    internal val lambda_27: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> = composableLambdaInstance(
        1988003246,
        false,
        `ComposableSingletons$MainActivityKt$20`.INSTANCE
    ) as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>
    internal val lambda_28: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> = composableLambdaInstance(
        -1729768337,
        false,
        `ComposableSingletons$MainActivityKt$21`.INSTANCE
    ) as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>
    internal val lambda_29: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> = composableLambdaInstance(
        -1152572624,
        false,
        `ComposableSingletons$MainActivityKt$22`.INSTANCE
    ) as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>
    /**
     * $24 follows $22 here because $23 belongs to lambda_3.
     */
    internal val lambda_30: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> = composableLambdaInstance(
        -575376911,
        false,
        `ComposableSingletons$MainActivityKt$24`.INSTANCE
    ) as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>
    internal val lambda_31: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> = composableLambdaInstance(
        -761973113,
        false,
        `ComposableSingletons$MainActivityKt$25`.INSTANCE
    ) as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>
    internal val lambda_32: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> = composableLambdaInstance(
        -184777400,
        false,
        `ComposableSingletons$MainActivityKt$26`.INSTANCE
    ) as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>
    internal val lambda_33: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> = composableLambdaInstance(
        392418313,
        false,
        `ComposableSingletons$MainActivityKt$27`.INSTANCE
    ) as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>
    internal val lambda_34: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> = composableLambdaInstance(
        1546809739,
        false,
        `ComposableSingletons$MainActivityKt$28`.INSTANCE
    ) as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>
    internal val lambda_35: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> = composableLambdaInstance(
        2124005452,
        false,
        `ComposableSingletons$MainActivityKt$29`.INSTANCE
    ) as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>
}
