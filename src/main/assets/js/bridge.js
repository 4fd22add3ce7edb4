// 页面与原生的桥：bridge.call("namespace.method", 参数[, 回调])，bridge.register(名称, 处理函数)
(function () {
    var handlers = {}, seq = 0;
    window.bridge = {
        call: function (method, arg, callback) {
            var request = {data: arg === undefined ? null : arg};
            if (callback) {
                var name = '_bridge_cb' + (seq++);
                window[name] = function (data, done) {
                    if (done) {
                        delete window[name];
                    }
                    callback(data);
                };
                request.callback = name;
            }
            var ret = window._bridge.call(method, JSON.stringify(request));
            return ret ? JSON.parse(ret) : undefined;
        },
        register: function (name, handler) {
            handlers[name] = handler;
        }
    };
    window._bridgeHandle = function (name, data) {
        return handlers[name] ? handlers[name](data) : undefined;
    };
})();
