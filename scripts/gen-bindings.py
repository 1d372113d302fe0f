#!/usr/bin/env python3
"""Generates view-binding classes from res/layout, as the Android build does.
usage: gen-bindings.py RES_DIR OUT_DIR APP_PACKAGE EXISTING_SRC_DIR COMPILED_SRC_DIR
A layout x_y.xml becomes APP_PACKAGE.databinding.XYBinding, with a field for each view that has
an id (an <include> with an id gives the included layout's binding). Classes that the sources
already hold are not generated again. A view class of the app's own that is not compiled (it waits
on the pending list) is typed android.view.View, so the rest of the binding compiles."""
import os, re, sys
import xml.etree.ElementTree as ET

ANDROID = '{http://schemas.android.com/apk/res/android}'
VIEW_PKGS = {'View': 'android.view', 'ViewStub': 'android.view', 'SurfaceView': 'android.view',
             'TextureView': 'android.view', 'WebView': 'android.webkit'}
res, out, pkg, src, compiled = sys.argv[1:6]
APP = pkg


def camel(name, upper):
    parts = [p for p in re.split(r'_+', name) if p]
    s = ''.join(p[:1].upper() + p[1:] for p in parts)
    return s if upper else s[:1].lower() + s[1:]


def own_and_missing(cls):
    pkg, name = cls.rsplit('.', 1)
    if not (cls.startswith(APP + '.') or os.path.isdir(os.path.join(src, *pkg.split('.')))):
        return False
    d = os.path.join(compiled, *pkg.split('.'))
    pattern = re.compile(r'class\s+' + name + r'\b')
    return not (os.path.isdir(d) and any(pattern.search(open(os.path.join(d, f), encoding='utf-8', errors='replace').read())
                                         for f in os.listdir(d) if f.endswith(('.java', '.kt'))))


def view_type(tag):
    if '.' in tag:
        return 'android.view.View' if own_and_missing(tag) else tag
    return VIEW_PKGS.get(tag, 'android.widget') + '.' + tag


def layout_file(name):
    for d in sorted(os.listdir(res)):
        f = os.path.join(res, d, name + '.xml')
        if d.startswith('layout') and os.path.exists(f):
            return f
    return None


def root_of(name):
    f = layout_file(name)
    if f is None:
        return 'android.view.View'
    tag = ET.parse(f).getroot().tag
    return 'android.view.View' if tag in ('merge', 'layout') else view_type(tag)


def fields(root):
    found = []
    def walk(e, is_root):
        vid = e.get(ANDROID + 'id') or ''
        m = re.match(r'@\+?id/(\w+)$', vid)
        if m and not is_root:
            if e.tag == 'include':
                lay = e.get('layout', '').split('/')[-1]
                found.append((m.group(1), pkg + '.databinding.' + camel(lay, True) + 'Binding', lay))
            elif e.tag not in ('merge', 'fragment', 'requestFocus'):
                found.append((m.group(1), view_type(e.tag), None))
        for c in e:
            walk(c, False)
    walk(root, True)
    seen, uniq = set(), []
    for f in found:
        if f[0] not in seen:
            seen.add(f[0]); uniq.append(f)
    return uniq


names = set()
for d in sorted(os.listdir(res)):
    if d.startswith('layout'):
        names.update(f[:-4] for f in os.listdir(os.path.join(res, d)) if f.endswith('.xml'))
target = os.path.join(out, *pkg.split('.'), 'databinding')
os.makedirs(target, exist_ok=True)
for name in sorted(names):
    cls = camel(name, True) + 'Binding'
    if os.path.exists(os.path.join(src, *pkg.split('.'), 'databinding', cls + '.java')):
        continue
    root = ET.parse(layout_file(name)).getroot()
    merge = root.tag == 'merge'
    rtype = 'android.view.View' if merge or root.tag == 'layout' else view_type(root.tag)
    fs = fields(root)
    L = ['package %s.databinding;' % pkg, '',
         '/** Generated from layout/%s.xml by scripts/gen-bindings.py. */' % name,
         'public final class %s implements androidx.viewbinding.ViewBinding {' % cls,
         '  private final %s rootView;' % rtype]
    for fid, t, _ in fs:
        L.append('  public final %s %s;' % (t, camel(fid, False)))
    L += ['', '  private %s(%s) {' % (cls, ', '.join(['%s rootView' % rtype] + ['%s %s' % (t, camel(i, False)) for i, t, _ in fs])),
          '    this.rootView = rootView;']
    L += ['    this.%s = %s;' % (camel(i, False), camel(i, False)) for i, _, _ in fs]
    L += ['  }', '', '  @Override', '  public %s getRoot() {' % rtype, '    return rootView;', '  }', '']
    if merge:
        L += ['  public static %s inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent) {' % cls,
              '    if (parent == null) {', '      throw new NullPointerException("parent");', '    }',
              '    inflater.inflate(%s.R.layout.%s, parent);' % (pkg, name), '    return bind(parent);', '  }', '']
    else:
        L += ['  public static %s inflate(android.view.LayoutInflater inflater) {' % cls,
              '    return inflate(inflater, null, false);', '  }', '',
              '  public static %s inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent, boolean attachToParent) {' % cls,
              '    android.view.View root = inflater.inflate(%s.R.layout.%s, parent, false);' % (pkg, name),
              '    if (attachToParent) {', '      parent.addView(root);', '    }', '    return bind(root);', '  }', '']
    L += ['  public static %s bind(android.view.View rootView) {' % cls]
    args = []
    for fid, t, lay in fs:
        v = camel(fid, False)
        if lay:
            L.append('    android.view.View %sView = rootView.findViewById(%s.R.id.%s);' % (v, pkg, fid))
            L.append('    %s %s = %sView == null ? null : %s.bind(%sView);' % (t, v, v, t, v))
        else:
            L.append('    %s %s = rootView.findViewById(%s.R.id.%s);' % (t, v, pkg, fid))
        L.append('    if (%s == null) {' % v)
        L.append('      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(%s.R.id.%s));' % (pkg, fid))
        L.append('    }')
        args.append(v)
    L.append('    return new %s(%s);' % (cls, ', '.join(['(%s) rootView' % rtype] + args)))
    L += ['  }', '}', '']
    with open(os.path.join(target, cls + '.java'), 'w') as fh:
        fh.write('\n'.join(L))
